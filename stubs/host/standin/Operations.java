/*
 * Stand-in for the company's dispatch web service, which cannot be had: the SOAP operations that
 * DispatchClient calls, each mapped by one table to a table of rows and an action on it (log in,
 * insert, upsert, update, delete, read, group), over rows kept in memory and seeded from a JSON
 * file. Rows are JSON objects keyed by the names that the client reads; every reply is computed
 * from the request and the rows.
 */
package standin;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Operations
{
	/*
	 * One line per operation: "names | table | action[:shape] | where | set | out | join".
	 * names:  "Op" or "Prefix{A,B,C}Suffix" for the same line under several names.
	 * action: login:role, get, grp, one, ins, put (upsert), upd, del, or a special (unread, groups,
	 *         clients, crew, calls, located: the rows and the address's own point; send: ins after the
	 *         refusals of a message; delval: del, but the id -1 validates instead, an upd of the
	 *         rows that the other where terms match; member: ins, but 0 for a member already in
	 *         the group and -1 for a call sign (tip 1), phone or user name that is no account);
	 *         shape J (JSON array), DS (DataSet), P (one value, the default).
	 * where:  "Col OP src" joined by "; ", OP one of = != > < >= <= ~ (contains, ignoring case, spaces and
	 *         signs); a token whose request parameter is absent is skipped; "*~p" matches any column.
	 * set:    "Col=src" joined by "; "; a src ending in "!" must not be empty (the reply is then 0).
	 *         For grp: "Count=Col,Col" counts the rows of each group of those columns.
	 * src:    a request parameter; "#text" a literal; alternatives split by ","; @user, @role and
	 *         @me the caller; @now (+p hours, -p minutes); @as the caller's kind that the op's name ends
	 *         in; @member the utilizator as the app lists a member ("indicativ N" for a call sign,
	 *         tip 1); @oprit 1 when the row's Lat/Lon lies within 25 m of the request's; @sup 1
	 *         for a supervisor; @site the first segment of the request path; @day the row's index
	 *         in its day; @statie the station nearest the row's Lat/Lon; %Col the state text of
	 *         the row's state code Col; ~p the state code of a driver's closing code p; ?p 1 when
	 *         p is not 0.
	 * out:    "Key", "Key:Column", "Key=default" joined by spaces; a missing key is left out.
	 * join:   "Table(A=B,...)" adds the other table's columns where its A equals the row's B (or the
	 *         literal of a "#text" B);
	 *         "Key=Table(A=B)" counts those rows into Key.
	 */
	private static final String[] TABLE = {
		"AutentificareClient | Clienti | login:client | Telefon=Telefon | EMail=EMail | |",
		"AutentificareIndicativ | Indicative | login:driver | Indicativ=Indicativ | | |",
		"AutentificareSupervizor | Supervizori | login:supervizor | Utilizator=Utilizator | | |",

		"InsereazaComanda | Apeluri | ins | | Telefon=telefon!; Strada=strada!; Numar=numar; Detalii=detalii; Nume=nume; Lat=lat; Lon=lon; "
			+ "IndicativCerut=indicativ; Timp=timp; Optiuni=optiuni; DataOra=@now; IndexZi=@day; Linie=#Android; ClientOnline=#1; "
			+ "Preluare=#0; Preluata=#0; Stare=%Preluare; Statie=@statie | |",
		"ActualizeazaComandaAsClient | Apeluri | upd | ID=id; Telefon=telefon | Preluare=preluare; Stare=%Preluare | |",
		"ActualizeazaComandaAsIndicativ | Apeluri | upd | ID=id; Indicativ=@user | Preluare=preluare; Stare=%Preluare | |",
		"PreluareApel | Apeluri | upd | ID=idApel; Indicativ=@user,# | Indicativ=@user; Sofer=sofer; Timp=timp; Preluare=#2; PreluareIndicativ=#1; "
			+ "Preluata=#1; Stare=%Preluare | |",
		"OnorareApel | Apeluri | upd | ID=idApel; Indicativ=@user,# | Onorata=onorata; Preluare=~onorata; Stare=%Preluare; LatOnorare=lat; LonOnorare=lon; "
			+ "IndicativOnorare=@user | |",
		"AscundeApelAsClient | Apeluri | upd | ID=apel; Telefon=@user | Ascuns=ascuns | |",
		"ReturneazaApeluriNoiJSON | Apeluri | calls:J | | | ID DataOra Linie Intarziere Strada Numar Nume "
			+ "Detalii Stare PreluareComanda:Preluare Preluare:PreluareIndicativ=0 Statie ClientOnline Optiuni |",
		"ReturneazaApeluriNoi | Apeluri | calls:DS | | | ID DataOra Linie Intarziere Strada Numar Nume "
			+ "Detalii Stare Preluare:PreluareIndicativ=0 Statie ClientOnline |",
		"ReturneazaApeluri | Apeluri | get:DS | DataOra>=@now-Minute | | ID IndexZi DataOra Linie Telefon Strada Numar Detalii Nume Indicativ Stare Sofer |",
		"ReturneazaApeluriJSON | Apeluri | get:J | DataOra>=@now-Minute | | ID IndexZi DataOra Linie Telefon Strada Numar Detalii Nume Indicativ Stare Sofer |",
		"ReturneazaApeluriFiltrate | Apeluri | get:J | DataOra>=dataStart; DataOra<=dataStop; *~filtru | | ID IndexZi DataOra Linie Telefon Strada Numar "
			+ "Detalii Indicativ Stare |",
		"ReturneazaIstoricApeluri | Apeluri | get:DS | Telefon=@user; Ascuns!=#1 | | ID IndexZi DataOra Telefon Strada Numar Detalii Nume Indicativ Stare Sofer |",
		"ReturneazaIstoricApeluriJSON | Apeluri | get:J | Telefon=@user; Ascuns!=#1 | | ID IndexZi DataOra Linie Telefon Strada Numar Detalii Nume "
			+ "Indicativ Stare Sofer |",
		"ReturneazaIstoricApeluriIndicativ | Apeluri | get:DS | Indicativ=@user | | ID IndexZi DataOra Telefon Strada Numar Nume Detalii Indicativ Stare Sofer |",
		"ReturneazaIstoricApeluriIndicativJSON | Apeluri | get:J | Indicativ=@user | | ID IndexZi DataOra Linie Telefon Strada Numar Nume Detalii "
			+ "Indicativ Stare Sofer |",
		"ReturneazaIstoricClient | Apeluri | get:DS | Telefon=telefon | | IndexZi DataOra Linie Telefon Strada Numar Detalii Indicativ Stare |",
		"ReturneazaIstoricClientJSON | Apeluri | get:J | Telefon=telefon | | IndexZi DataOra Linie Telefon Strada Numar Detalii Indicativ Stare |",
		"ReturneazaComandaClient | Apeluri | get:J | Telefon=@user; Stare=#în așteptare,#preluată | | ID DataOra Preluata=0 |",
		"ReturneazaComandaClientAsSupervizor | Apeluri | get:J | Telefon=telefon; Stare=#în așteptare,#preluată | | ID DataOra Preluata=0 |",
		"ReturneazaStatusComandaAsClient | Apeluri | get:J | ID=id; Telefon=telefon | | Stare Indicativ Timp Preluare |",
		"ReturneazaStatusComandaAsIndicativ | Apeluri | get:J | ID=id | | Stare Indicativ Timp Preluare |",
		"ReturneazaApeluriPreluateAs{Indicativ,Supervizor} | Apeluri | get:DS | Stare=#preluată | | Strada Detalii Indicativ |",
		"ReturneazaApeluriPreluateAs{Indicativ,Supervizor}JSON | Apeluri | get:J | Stare=#preluată | | Strada Detalii Indicativ |",
		"ReturneazaAdrese | Apeluri | grp:J | Telefon=@user | Comenzi=Strada,Numar,Detalii | Strada Numar Detalii Comenzi |",
		"ReturneazaAdreseClientiJSON | Apeluri | grp:J | | Locatii=Strada,Numar,Detalii | Strada Numar Detalii Locatii LocatieValidata=0 "
			+ "| Adrese(Strada=Strada,Numar=Numar,Detalii=Detalii)",
		"ReturneazaAdreseDetalii | Apeluri | grp:J | Detalii~detalii | Comenzi=Strada,Detalii,Numar | Strada Detalii Numar |",
		"SeteazaAdreseDetalii | Apeluri | upd | Strada=strada; Detalii=detalii | Strada=stradaNoua; Detalii=detaliiNoi | |",
		"ReturneazaLocatiiAdresaJSON | Apeluri | located:J | Strada=strada; Numar=numar; Detalii=detalii; LatOnorare>=#-90 | | ID Indicativ=0 "
			+ "DataOra Lat:LatOnorare Long:LonOnorare Utilizator |",
		"ReturneazaIstoricApelAs{Indicativ,Supervizor}JSON | IstoricApel | get:J | Apel=idApel | | DataOra Indicativ=0 Tip Observatii |",
		"ReturneazaIndicativSoferComanda | Apeluri | crew:J | ID=id; Telefon=telefon | | Tip ID Descriere Detalii Numar Observatii Rating |",
		"ReturneazaClientiNoi | Apeluri | clients:DS | | new | Telefon Numar |",
		"ReturneazaClientiNoiJSON | Apeluri | clients:J | | new | Telefon Numar |",
		"ReturneazaClientiPierduti | Apeluri | clients:DS | | lost | Telefon Before After |",
		"ReturneazaClientiPierdutiJSON | Apeluri | clients:J | | lost | Telefon Before After |",

		"InsereazaRatingIndicativ | Rating | ins | | Indicativ=indicativ; Apel=apel; Telefon=telefon; Rating=rating; Motiv=motiv; DataOra=@now | |",
		"InsereazaRatingSofer | Rating | ins | | Sofer=indicativ; Apel=apel; Telefon=telefon; Rating=rating; Motiv=motiv; DataOra=@now | |",
		"InsereazaIndicativFavorit | Favoriti | put | Client=telefon; Indicativ=indicativ | Favorit=favorit | |",
		"InsereazaSoferFavorit | Favoriti | put | Client=telefon; Sofer=sofer | Favorit=favorit | |",
		"RetureazaIndicativFavoritStatus | Favoriti | one | Client=telefon; Indicativ=indicativ | | Favorit=0 |",
		"RetureazaSoferFavoritStatus | Favoriti | one | Client=telefon; Sofer=sofer | | Favorit=0 |",
		"ReturneazaIndicativeFavorite | Favoriti | get:J | Client=telefon; Indicativ>#0 | | ID Indicativ Marca Model Categorie Numar Culoare Dotari "
			+ "Rating Favorit Motiv | Indicative(Indicativ=Indicativ)",
		"ReturneazaSoferiFavoriti | Favoriti | get:J | Client=telefon; Sofer>#0 | | ID Sofer NumePrenume Pseudonim Telefon Limbi DataNastere "
			+ "DataDispecerat Experienta NotePersonale Indicativ Imagine TipImagine Rating Favorit Motiv | Soferi(ID=Sofer)",
		"StergeFavorit | Favoriti | del | ID=id; Client=@user | | |",

		"InsertMesajAs{Client,Indicativ,Supervizor} | Mesaje | send | | Mesaj=mesaj!; Destinatar=destinatar; TipDestinatar=tipDestinatar; Grup=grup; "
			+ "Expeditor=@user; TipExpeditor=@role; DataOra=@now | |",
		"ReturneazaMesajeNecititeAs{Client,Indicativ,Supervizor} | Mesaje | unread:J | | | ID DataOra Mesaj Expeditor TipExpeditor Destinatar "
			+ "TipDestinatar Grup |",
		"ReturneazaTotalMesajeNecititeAs{Client,Indicativ,Supervizor} | Mesaje | unread | | | |",
		"NotificareMesajeAs{Client,Indicativ,Supervizor} | Citiri | put | IdMesaj=mesaj; Cititor=@me | Grup=grup | |",
		"ReturneazaNumarMesajeNecititeAs{Client,Indicativ,Supervizor} | Grupuri | groups:J | | | Grup:ID Denumire Initiator TipInitiator Expirare "
			+ "Supervizor=0 Directie=INOUT Detalii Numar Notificate |",
		"InsertGrupMesajeAs{Client,Indicativ,Supervizor} | Grupuri | ins | | Denumire=denumire!; Expirare=expirare; Detalii=detalii; Initiator=@user; "
			+ "TipInitiator=@role; Supervizor=@sup | |",
		"StergeGrupMesajeAs{Client,Indicativ,Supervizor} | Grupuri | del | ID=grup | | |",
		"InsereazaGrupUtilizatorAs{Client,Indicativ,Supervizor} | GrupUtilizatori | member | Grup=grup; Eticheta=@member | Utilizator=utilizator; Tip=tip | |",
		"StergeGrupUtilizatorAs{Client,Indicativ,Supervizor} | GrupUtilizatori | del | Grup=grup; Eticheta=utilizator | | |",
		"ReturneazaUtilizatoriGrupAs{Client,Indicativ,Supervizor} | GrupUtilizatori | get:J | Grup=grup | | Utilizator:Eticheta |",
		"StergeMesajAs{Client,Indicativ,Superizor} | Mesaje | del | ID=mesaj | | |",

		"InsereazaLocatieIndicativJSON | Pozitii | put:J | Utilizator=@user; Tip=@role | Stationeaza=@oprit; Indicativ=@user; Lat=Lat; Lon=Lon; DataOra=@now; "
			+ "DataOraUltima=@now; DataServer=@now; Statie=@statie | Statie Stationeaza Liber=1 Cod=1 AsignareLocatiiStatie=1 IndicativeStatie |",
		"InsereazaLocatie{Client,Utilizator}JSON | Pozitii | put:J | Utilizator=@user; Tip=@role | Stationeaza=@oprit; Lat=Lat; Lon=Lon; DataOra=@now; DataOraUltima=@now; "
			+ "DataServer=@now; Statie=@statie | Statie Stationeaza Cod=1 |",
		"UpdateIndicativLiber | Pozitii | put | Utilizator=@user; Tip=@role | Indicativ=@user; Liber=Liber | |",
		"SeteazaPanicaAs{Client,Indicativ,Supervizor} | Pozitii | put | Utilizator=@user; Tip=@role | Panica=panica; DataOraPanica=@now; TipPanica=@as | |",
		"ReturneazaPanicaAs{Client,Indicativ,Supervizor} | Pozitii | one | Utilizator=@user; Tip=@role | | Panica=0 |",
		"EsteButonulDePanicaActiv | Clienti | one | Telefon=@user | | ButonPanica=0 |",
		"ReturneazaAlertaAs{Client,Indicativ,Supervizor} | Pozitii | get:J | Panica=#1; Utilizator!=@user | | Tip:TipPanica Utilizator DataOraUltima DataOraPanica "
			+ "Lat Lon Liber Stationeaza Statie Panica |",
		"ReturneazaLocatiiUtilizatoriAs{Indicativ,Supervizor} | Pozitii | get:DS | Tip=#supervizor; Lat>=#-90 | | Utilizator DataOra DataOraUltima "
			+ "DataServer Lat Lon Stationeaza Statie Panica |",
		"ReturneazaLocatiiUtilizatoriAs{Indicativ,Supervizor}JSON | Pozitii | get:J | Tip=#supervizor; Lat>=#-90 | | Utilizator DataOra DataOraUltima "
			+ "DataServer Lat Lon Stationeaza Statie Panica |",
		"ReturneazaLocatiiIndicative | Pozitii | get:DS | Tip=#driver; Lat>=#-90 | | Indicativ DataOra DataOraUltima DataServer Lat Lon Liber "
			+ "Stationeaza Statie |",
		"ReturneazaLocatiiIndicativeJSON | Pozitii | get:J | Tip=#driver; Lat>=#-90 | | Indicativ DataOra DataOraUltima DataServer Lat Lon Liber "
			+ "Stationeaza Statie Panica |",

		"ReturneazaStatii | Statii | get:DS | | | Statie |",
		"ReturneazaStatiiJSON | Statii | get:J | | | Statie |",
		"ReturneazaStraziJSON | Strazi | get:J | | | Strada |",
		"ReturneazaIndicativeStatiiAs{Indicativ,Supervizor} | Pozitii | get:J | Tip=#driver; Stationeaza=#1; Statie!=# | | Statie Indicativ Suspendat=0 "
			+ "| Indicative(Indicativ=Indicativ)",
		"InsereazaLocatieStatie | LocatiiStatie | ins | | Statie=statie!; Lat=lat; Lon=lon; Raza=#60; Indicativ=@user; DataOra=@now | |",
		"ReturneazaLocatiiStatie | LocatiiStatie | get:DS | Statie=statie | | ID Indicativ DataOra Lat Lon Raza |",
		"ReturneazaLocatiiStatieJSON | LocatiiStatie | get:J | Statie=statie | | ID Indicativ DataOra Lat Lon Raza |",
		"StergeLocatieStatie | LocatiiStatie | delval | ID=id; Statie=statie | Validata=#1 | |",
		"ReturneazaStatiiLocatiiValidate | Statii | get:DS | | | Statie LocatiiValidate | LocatiiValidate=LocatiiStatie(Statie=Statie,Validata=#1)",
		"ReturneazaStatiiLocatiiValidateJSON | Statii | get:J | | | Statie LocatiiValidate | LocatiiValidate=LocatiiStatie(Statie=Statie,Validata=#1)",
		"UpdateLocatieAdresa | Adrese | put | Strada=strada; Numar=numar; Detalii=detalii | Lat=lat; Long=lon; LocatieValidata=#1; DataOra=@now; "
			+ "Utilizator=@user | |",
		"ReturneazaLocatieAdresaAs{Indicativ,Supervizor}JSON | Adrese | get:J | Strada=strada; Numar=numar; Detalii=detalii | | Lat Long |",

		"InsertPOI | POI | ins | | Categorie=categorie!; Tip=tipPOI!; Denumire=denumire; Descriere=descriere; Contact=contact; Lat=lat; Lon=lon; "
			+ "Utilizator=@user; DataOra=@now | |",
		"StergePOI | POI | del | ID=poi | | |",
		"ReturneazaPOIAs{Client,Indicativ,Supervizor} | POI | get:J | Categorie~categorie; Lat<=lat; Lat>=latMax; Lon>=lon; Lon<=lonMax | | ID DataOra "
			+ "Utilizator Categorie Tip Denumire Descriere Contact Lat Lon |",

		"SuspendareIndicativ | Indicative | upd | Indicativ=indicativ | SuspendareStart=@now; SuspendareStop=@now+ore; SuspendareMotiv=motiv; "
			+ "Suspendat=?ore | |",
		"RetureazaSuspendare | Indicative | get:J | Indicativ=@user; SuspendareStop>@now | | SuspendareStart SuspendareStop SuspendareMotiv |",
		"SetBlocareClient | Clienti | put | Telefon=telefon | Blocat=blocat; MotivBlocare=observatii; DataBlocare=@now | |",
		"ReturneazaClientiBlocati | Clienti | get:J | Blocat=#1 | | Client:Telefon EMail Android DataOra:DataBlocare MotivBlocare |",
		"SeteazaParametriSofer | Soferi | put | ID=sofer | NumePrenume=nume!; Pseudonim=pseudonim; DataNastere=dataNastere; DataDispecerat=dataDispecerat; "
			+ "Experienta=experienta; NotePersonale=notePersonale; Imagine=imagine; TipImagine=tipImagine; Telefon=telefon; Limbi=limbi; "
			+ "Indicativ=@user | |",
		"ReturneazaSofer | Soferi | get:J | ID=sofer | | ID NumePrenume Pseudonim Telefon Limbi DataNastere DataDispecerat Experienta NotePersonale "
			+ "Imagine TipImagine Rating Validat |",
		"ReturneazaSoferAs{Client,Indicativ,Supervizor} | Soferi | get:J | Indicativ=sofer | | ID NumePrenume Pseudonim Telefon Limbi DataNastere "
			+ "DataDispecerat Experienta NotePersonale Imagine TipImagine Indicativ Rating Validat |",
		"ReturneazaIDSofer | Soferi | get:J | NumePrenume=nume; DataNastere=dataNastere | | ID |",

		"ReturneazaSetariJSON | Setari | get:J | Dispecerat=@site | | Ordine ValoareText ValoareNumar |",
		"ReturneazaTelefoaneCentralaJSON | Telefoane | get:J | Dispecerat=@site | | Retea Numar |",
	};

	/** Columns whose values are whole numbers, fractions or dates (kept as milliseconds). */
	private static final Set<String> INT = new HashSet<String>(Arrays.asList(("ID IndexZi Numar Indicativ IndicativCerut Sofer Preluare PreluareComanda "
			+ "PreluareIndicativ Preluata ClientOnline Timp Stationeaza Liber Panica Suspendat Favorit Grup IdMesaj LocatieValidata Validat "
			+ "Ordine Supervizor Ascuns Onorata Blocat ButonPanica Apel LocatiiValidate Locatii Comenzi Notificate Before After Cod "
			+ "AsignareLocatiiStatie Validata").split(" ")));
	private static final Set<String> DOUBLE = new HashSet<String>(Arrays.asList(
			"Lat Lon Long LatOnorare LonOnorare Raza Rating ValoareNumar".split(" ")));
	static final Set<String> DATE = new HashSet<String>(Arrays.asList(("DataOra DataOraUltima DataServer DataOraPanica DataNastere "
			+ "DataDispecerat DataBlocare Expirare SuspendareStart SuspendareStop").split(" ")));

	/** An order's state text by its state code, and the state code of a driver's closing code. */
	private static final String[] STATE = {"în așteptare", "în așteptare", "preluată", "preluată", "în așteptare", "în așteptare",
			"anulată", "neonorată", "preluată", "anulată", "în așteptare", "anulată", "onorată"};
	private static final int[][] CLOSING = {{1, 12}, {0, 7}, {2, 6}, {4, 4}, {5, 5}};

	static final class Op
	{
		String name, table, action, shape, where, set, out, join;
	}

	/** What the SOAP layer hands over: the operation, its parameters and the caller. */
	static final class Request
	{
		String op, site, role, user;
		Map<String, String> params = new HashMap<String, String>();
	}

	/** A reply: success, and either text (P) or rows (J, DS). */
	static final class Reply
	{
		boolean ok = true;
		String shape = "P", text;
		List<JsonObject> rows;

		static Reply fail(String message)
		{
			Reply r = new Reply();
			r.ok = false;
			r.text = message;
			return r;
		}

		static Reply value(Object value)
		{
			Reply r = new Reply();
			r.text = String.valueOf(value);
			return r;
		}
	}

	final Map<String, Op> ops = new LinkedHashMap<String, Op>();
	final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** Token → {role, user}; tokens stay valid while the server runs. */
	final Map<String, String[]> tokens = new HashMap<String, String[]>();
	JsonObject place = new JsonObject();
	private long nextId = 1;

	Operations(JsonObject seed)
	{
		for (String line : TABLE) {
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			for (String name : expand(f[0])) {
				Op op = new Op();
				op.name = name;
				op.table = f[1];
				String[] action = f[2].split(":");
				op.action = action[0];
				// For login the part after the colon is the role that the token gets.
				op.shape = action.length > 1 ? action[1] : "P";
				op.where = f[3];
				op.set = f[4];
				op.out = f[5];
				op.join = f.length > 6 ? f[6] : "";
				ops.put(name, op);
			}
		}
		for (String table : seed.names()) {
			if (seed.get(table).isObject())
				place = seed.get(table).asObject();
			if (!seed.get(table).isArray())
				continue;
			for (JsonValue v : seed.get(table).asArray()) {
				JsonObject row = new JsonObject();
				for (JsonObject.Member m : v.asObject())
					row.set(m.getName(), m.getValue().isString() && (DATE.contains(m.getName()) || m.getName().equals("Parola"))
							? coerce(m.getName(), m.getValue().asString()) : m.getValue());
				insert(table, row);
			}
		}
	}

	private static List<String> expand(String names)
	{
		int open = names.indexOf('{');
		if (open < 0)
			return Arrays.asList(names);
		int close = names.indexOf('}');
		List<String> out = new ArrayList<String>();
		for (String part : names.substring(open + 1, close).split(","))
			out.add(names.substring(0, open) + part + names.substring(close + 1));
		return out;
	}

	List<JsonObject> table(String name)
	{
		List<JsonObject> rows = tables.get(name);
		if (rows == null)
			tables.put(name, rows = new ArrayList<JsonObject>());
		return rows;
	}

	private JsonObject insert(String table, JsonObject row)
	{
		if (row.get("ID") == null || row.get("ID").asLong() <= 0)
			row.set("ID", nextId++);
		nextId = Math.max(nextId, row.get("ID").asLong() + 1);
		table(table).add(row);
		return row;
	}

	static String md5(String text)
	{
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A request's text as the column's value: a number, a date in milliseconds, or the text. */
	static JsonValue coerce(String column, String text)
	{
		if (text == null)
			return null;
		if (column.equals("Parola"))
			return Json.value(text.matches("[0-9a-fA-F]{32}") ? text.toLowerCase(Locale.ENGLISH) : md5(text));
		String t = text.trim();
		try {
			if (INT.contains(column))
				return t.isEmpty() ? null : Json.value((long) Double.parseDouble(t));
			if (DOUBLE.contains(column)) {
				double d = Double.parseDouble(t);
				// The client sends -1000 for an unknown position.
				return column.startsWith("L") && Math.abs(d) > 180 ? null : Json.value(d);
			}
			if (DATE.contains(column))
				return t.isEmpty() ? null : Json.value(parseDate(t));
		} catch (NumberFormatException e) {
			return null;
		}
		return Json.value(text);
	}

	static long parseDate(String t)
	{
		if (t.matches("\\d{6,}"))
			return Long.parseLong(t);
		if (t.startsWith("/Date("))
			return Long.parseLong(t.substring(6).split("[)+-]")[0]);
		for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "d.M.yyyy", "d/M/yyyy"}) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
				format.setLenient(false);
				return format.parse(t).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new NumberFormatException("date " + t);
	}

	// ---------------------------------------------------------------------------------------------

	synchronized Reply call(Request req)
	{
		Op op = ops.get(req.op);
		if (op == null)
			return Reply.fail("Operație necunoscută: " + req.op);
		if (op.action.equals("login"))
			return login(op, req);
		String token = req.params.get("Token");
		String[] owner = token == null ? null : tokens.get(token);
		if (owner == null)
			return Reply.fail("Sesiunea a expirat. Autentificați-vă din nou.");
		if (req.role == null) {
			req.role = owner[0];
			req.user = owner[1];
		}
		Reply reply = new Reply();
		reply.shape = op.shape;
		List<JsonObject> rows = select(op.table, op.where, req);
		String action = op.action;
		if (action.equals("delval")) {
			boolean validate = "-1".equals(req.params.get("id"));
			action = validate ? "upd" : "del";
			if (validate)
				rows = select(op.table, op.where.substring(op.where.indexOf(';') + 1).trim(), req);
		}
		if (action.equals("get") || action.equals("grp") || action.equals("unread") || action.equals("groups") || action.equals("clients")
				|| action.equals("crew") || action.equals("calls") || action.equals("located")) {
			if (action.equals("grp"))
				rows = group(rows, op.set);
			else if (action.equals("unread"))
				rows = unread(rows, req);
			else if (action.equals("groups"))
				rows = groups(rows, req);
			else if (action.equals("clients"))
				rows = clients(rows, op.set.equals("new"), req);
			else if (action.equals("crew"))
				rows = crew(rows);
			else if (action.equals("calls"))
				rows = calls(rows, req);
			else if (action.equals("located"))
				rows = located(rows, req);
			if (op.shape.equals("P"))
				return Reply.value(rows.size());
			reply.rows = new ArrayList<JsonObject>();
			for (JsonObject row : rows)
				reply.rows.add(project(join(new JsonObject(row), op.join), op.out));
			return reply;
		}
		if (action.equals("one")) {
			JsonObject out = project(rows.isEmpty() ? new JsonObject() : rows.get(0), op.out);
			return Reply.value(out.isEmpty() ? "" : plain(out.get(out.names().get(0))));
		}
		if (action.equals("del") || action.equals("upd")) {
			if (rows.isEmpty())
				return Reply.fail("Înregistrarea cerută nu există");
			for (JsonObject row : rows) {
				if (action.equals("del"))
					table(op.table).remove(row);
				else if (!assign(row, op, req))
					return Reply.value(0);
			}
			return Reply.value(rows.size());
		}
		if (action.equals("member")) {
			if (!rows.isEmpty())
				return Reply.value(0);
			String member = req.params.get("utilizator");
			// Tip 1 names a call sign; otherwise a client's phone or a supervisor's user name
			if ("1".equals(req.params.get("tip")) ? !account("driver", member) : !account("client", member) && !account("supervizor", member))
				return Reply.value(-1);
			action = "ins";
		}
		if (action.equals("send")) {
			Integer refused = refusal(req);
			if (refused != null)
				return Reply.value(refused);
		}
		// ins and put
		JsonObject row = action.equals("put") && !rows.isEmpty() ? rows.get(0) : null;
		if (row == null) {
			row = new JsonObject();
			for (String[] w : tokens(op.where, req)) {
				String value = w[1].equals("=") ? source(w[2], req, row, op.table) : null;
				JsonValue v = value == null ? null : coerce(w[0], value);
				if (v != null)
					row.set(w[0], v);
			}
			insert(op.table, row);
		}
		if (!assign(row, op, req)) {
			table(op.table).remove(row);
			return Reply.value(0);
		}
		if (op.shape.equals("J")) {
			reply.rows = Arrays.asList(project(row, op.out));
			return reply;
		}
		return Reply.value(row.get("ID").asLong());
	}

	private Reply login(Op op, Request req)
	{
		List<JsonObject> rows = select(op.table, op.where, req);
		String hash = req.params.get("Parola");
		if (hash == null || req.params.get(op.where.split("=")[0]) == null)
			return Reply.fail("Setați parametrii de conectare");
		JsonObject account;
		if (rows.isEmpty()) {
			// A client's phone that is not known yet is registered with the password it sends.
			if (!op.shape.equals("client"))
				return Reply.fail("Utilizatorul sau parola nu sunt corecte");
			account = new JsonObject().set("Telefon", req.params.get("Telefon")).set("Parola", coerce("Parola", hash));
			insert(op.table, account);
			assign(account, op, req);
		} else {
			account = rows.get(0);
			if (account.get("Parola") == null || !account.get("Parola").asString().equalsIgnoreCase(hash))
				return Reply.fail("Utilizatorul sau parola nu sunt corecte");
			if (account.get("Blocat") != null && account.get("Blocat").asLong() == 1)
				return Reply.fail("Contul este blocat");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new String[] {op.shape, plain(account.get(op.where.split("=")[0]))});
		return Reply.value(token);
	}

	// ---------------------------------------------------------------------------------------------

	/** The where/set tokens with their sources resolved: {column, operator, value or null}. */
	private List<String[]> tokens(String spec, Request req)
	{
		List<String[]> out = new ArrayList<String[]>();
		if (spec.isEmpty())
			return out;
		for (String token : spec.split(";\\s*")) {
			int at = 0;
			while ("=!<>~".indexOf(token.charAt(at)) < 0)
				at++;
			int end = token.startsWith("=", at + 1) && token.charAt(at) != '=' ? at + 2 : at + 1;
			out.add(new String[] {token.substring(0, at), token.substring(at, end), token.substring(end)});
		}
		return out;
	}

	/** Resolves one source; null when a request parameter is absent. */
	private String source(String src, Request req, JsonObject row, String table)
	{
		List<String> alternatives = new ArrayList<String>();
		for (String alt : src.split(",", -1)) {
			String v = sourceOne(alt, req, row, table);
			if (v == null)
				return null;
			alternatives.add(v);
		}
		return String.join("|", alternatives);
	}

	private String sourceOne(String src, Request req, JsonObject row, String table)
	{
		if (src.startsWith("#"))
			return src.substring(1);
		if (src.startsWith("@now")) {
			long now = System.currentTimeMillis();
			if (src.length() > 4) {
				String p = req.params.get(src.substring(5));
				double n = p == null || p.isEmpty() ? 0 : Double.parseDouble(p);
				now += (long) (src.charAt(4) == '+' ? n * 3600000 : -n * 60000);
			}
			return String.valueOf(now);
		}
		if (src.equals("@user"))
			return req.user;
		if (src.equals("@role"))
			return req.role;
		if (src.equals("@me"))
			return req.role + ":" + req.user;
		if (src.equals("@sup"))
			return req.role.equals("supervizor") ? "1" : "0";
		if (src.equals("@site"))
			return req.site;
		if (src.equals("@member"))
			return "1".equals(req.params.get("tip")) ? "indicativ " + req.params.get("utilizator") : req.params.get("utilizator");
		if (src.equals("@as"))
			return req.op.substring(req.op.lastIndexOf("As") + 2);
		if (src.equals("@oprit")) {
			String lat = req.params.get("Lat"), lon = req.params.get("Lon");
			return row.get("Lat") != null && row.get("Lon") != null && lat != null && lon != null && Places.distance(row.get("Lat").asDouble(),
					row.get("Lon").asDouble(), Double.parseDouble(lat), Double.parseDouble(lon)) <= 25 ? "1" : "0";
		}
		if (src.equals("@day")) {
			Calendar day = Calendar.getInstance();
			int count = 1;
			for (JsonObject v : table(table))
				if (v != row && v.get("DataOra") != null && sameDay(day, v.get("DataOra").asLong()))
					count++;
			return String.valueOf(count);
		}
		if (src.equals("@statie"))
			return station(row);
		if (src.startsWith("%")) {
			JsonValue code = row.get(src.substring(1));
			return code == null || code.asLong() < 0 || code.asLong() >= STATE.length ? "" : STATE[(int) code.asLong()];
		}
		if (src.startsWith("~") || src.startsWith("?")) {
			String p = req.params.get(src.substring(1));
			if (p == null)
				return null;
			int n = p.isEmpty() ? 0 : (int) Double.parseDouble(p);
			if (src.startsWith("?"))
				return n != 0 ? "1" : "0";
			for (int[] c : CLOSING)
				if (c[0] == n)
					return String.valueOf(c[1]);
			return String.valueOf(n);
		}
		return req.params.get(src);
	}

	private static boolean sameDay(Calendar day, long millis)
	{
		Calendar other = Calendar.getInstance();
		other.setTimeInMillis(millis);
		return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	/** Sets the op's columns on the row; false when a required value is empty. */
	private boolean assign(JsonObject row, Op op, Request req)
	{
		List<String[]> sets = tokens(op.set, req);
		for (String[] s : sets) {
			boolean required = s[2].endsWith("!");
			String value = source(required ? s[2].substring(0, s[2].length() - 1) : s[2], req, row, op.table);
			if (required && (value == null || value.trim().isEmpty()))
				return false;
			if (value == null)
				continue;
			JsonValue v = coerce(s[0], value);
			if (v != null)
				row.set(s[0], v);
			else if (value.isEmpty())
				row.remove(s[0]);
		}
		if (op.table.equals("Apeluri")) {
			// Every change of an order is kept in its history.
			JsonObject event = new JsonObject().set("Apel", row.get("ID")).set("DataOra", System.currentTimeMillis())
					.set("Tip", row.get("Stare") == null ? "" : row.get("Stare").asString())
					.set("Observatii", op.name + " (" + req.role + " " + req.user + ")");
			if (row.get("Indicativ") != null)
				event.set("Indicativ", row.get("Indicativ"));
			insert("IstoricApel", event);
		}
		return true;
	}

	private List<JsonObject> select(String table, String where, Request req)
	{
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<String[]> filters = tokens(where, req);
		for (JsonObject row : table(table)) {
			boolean keep = true;
			for (String[] f : filters) {
				String value = source(f[2], req, row, table);
				if (value != null && !matches(row, f[0], f[1], value)) {
					keep = false;
					break;
				}
			}
			if (keep)
				out.add(row);
		}
		return out;
	}

	private static boolean matches(JsonObject row, String column, String operator, String values)
	{
		if (column.equals("*")) {
			for (JsonObject.Member m : row)
				if (plain(m.getValue()).toLowerCase(Locale.ROOT).contains(values.toLowerCase(Locale.ROOT)))
					return true;
			return false;
		}
		JsonValue have = row.get(column);
		for (String value : values.split("\\|", -1)) {
			if (have == null || (have.isString() && have.asString().isEmpty())) {
				if (value.isEmpty() ? !operator.equals("!=") && !operator.equals(">") && !operator.equals("<") : operator.equals("!="))
					return true;
				continue;
			}
			JsonValue want = coerce(column, value);
			int c;
			if (want == null)
				c = value.isEmpty() ? 1 : -2;
			else if (have.isNumber() && want.isNumber())
				c = Double.compare(have.asDouble(), want.asDouble());
			else if (operator.equals("~"))
				c = squeeze(plain(have)).contains(squeeze(plain(want))) ? 0 : 1;
			else
				c = plain(have).compareToIgnoreCase(plain(want));
			if (c == -2)
				continue;
			boolean ok = operator.equals("=") || operator.equals("~") ? c == 0 : operator.equals("!=") ? c != 0
					: operator.equals(">") ? c > 0 : operator.equals("<") ? c < 0 : operator.equals(">=") ? c >= 0 : c <= 0;
			if (ok)
				return true;
		}
		return false;
	}

	/** Lower case, without the spaces and signs that the client strips from a typed search. */
	private static String squeeze(String text)
	{
		return text.toLowerCase(Locale.ROOT).replaceAll("[-().,;?*!|\\/ ]+", "");
	}

	static String plain(JsonValue v)
	{
		return v == null || v.isNull() ? "" : v.isString() ? v.asString() : v.toString();
	}

	private JsonObject join(JsonObject row, String spec)
	{
		if (spec.isEmpty())
			return row;
		for (String j : spec.split(";\\s*")) {
			String count = j.contains("=") && j.indexOf('=') < j.indexOf('(') ? j.substring(0, j.indexOf('=')) : null;
			String table = j.substring(count == null ? 0 : count.length() + 1, j.indexOf('('));
			String[] pairs = j.substring(j.indexOf('(') + 1, j.length() - 1).split(",");
			int n = 0;
			for (JsonObject other : table(table)) {
				boolean same = true;
				for (String p : pairs) {
					String[] ab = p.split("=");
					same &= plain(other.get(ab[0])).equalsIgnoreCase(ab[1].startsWith("#") ? ab[1].substring(1) : plain(row.get(ab[1])));
				}
				if (!same)
					continue;
				n++;
				if (count == null) {
					for (JsonObject.Member m : other)
						if (row.get(m.getName()) == null)
							row.set(m.getName(), m.getValue());
					break;
				}
			}
			if (count != null)
				row.set(count, n);
		}
		return row;
	}

	/** The out keys of a row: renamed, defaulted, numbers as text where the key is text. */
	private static JsonObject project(JsonObject row, String out)
	{
		JsonObject result = new JsonObject();
		if (out.isEmpty())
			return result;
		for (String token : out.split(" ")) {
			String def = token.contains("=") ? token.substring(token.indexOf('=') + 1) : null;
			String name = def == null ? token : token.substring(0, token.indexOf('='));
			String column = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
			name = name.contains(":") ? name.substring(0, name.indexOf(':')) : name;
			JsonValue v = row.get(column);
			if (v == null && def != null)
				v = coerce(name, def);
			if (v == null)
				continue;
			if (v.isNumber() && !INT.contains(name) && !DOUBLE.contains(name) && !DATE.contains(name))
				v = Json.value(v.toString());
			result.set(name, v);
		}
		return result;
	}

	private List<JsonObject> group(List<JsonObject> rows, String spec)
	{
		String count = spec.substring(0, spec.indexOf('='));
		String[] by = spec.substring(spec.indexOf('=') + 1).split(",");
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonObject row : rows) {
			StringBuilder key = new StringBuilder();
			for (String b : by)
				key.append(plain(row.get(b)).toLowerCase(Locale.ROOT)).append('\u0000');
			JsonObject g = groups.get(key.toString());
			if (g == null) {
				g = new JsonObject();
				for (String b : by)
					if (row.get(b) != null)
						g.set(b, row.get(b));
				g.set(count, 0);
				groups.put(key.toString(), g);
			}
			g.set(count, g.get(count).asLong() + 1);
		}
		return new ArrayList<JsonObject>(groups.values());
	}

	// ---------------------------------------------------------------------------------------------
	// The few operations whose meaning is more than a filter.

	/** The station whose place is nearest the row's Lat/Lon, within its radius; also marks the row. */
	private String station(JsonObject row)
	{
		if (row.get("Lat") == null || row.get("Lon") == null)
			return null;
		String best = "";
		double bestDistance = Double.MAX_VALUE;
		List<JsonObject> places = new ArrayList<JsonObject>(table("Statii"));
		places.addAll(table("LocatiiStatie"));
		for (JsonObject s : places) {
			if (s.get("Lat") == null || s.get("Lon") == null)
				continue;
			double d = Places.distance(row.get("Lat").asDouble(), row.get("Lon").asDouble(), s.get("Lat").asDouble(), s.get("Lon").asDouble());
			if (d <= s.getDouble("Raza", 100) && d < bestDistance) {
				best = s.getString("Statie", "");
				bestDistance = d;
			}
		}
		row.set("Statie", best);
		if (!best.isEmpty())
			row.set("Stationeaza", 1);
		StringBuilder here = new StringBuilder();
		for (JsonObject p : table("Pozitii"))
			if (!best.isEmpty() && best.equals(p.getString("Statie", null)) && p.get("Indicativ") != null)
				here.append(here.length() > 0 ? " " : "").append(plain(p.get("Indicativ")));
		row.set("IndicativeStatie", here.toString());
		return best;
	}

	private boolean memberOf(JsonObject group, Request req)
	{
		if (req.role.equals("supervizor") || plain(group.get("Initiator")).equals(req.user))
			return true;
		for (JsonObject m : table("GrupUtilizatori"))
			if (plain(m.get("Grup")).equals(plain(group.get("ID"))) && plain(m.get("Utilizator")).equals(req.user))
				return true;
		return false;
	}

	private boolean read(JsonObject message, Request req)
	{
		if (plain(message.get("Expeditor")).equals(req.user) && plain(message.get("TipExpeditor")).equals(req.role))
			return true;
		for (JsonObject r : table("Citiri"))
			if (plain(r.get("IdMesaj")).equals(plain(message.get("ID"))) && plain(r.get("Cititor")).equals(req.role + ":" + req.user))
				return true;
		return false;
	}

	/**
	 * A message's refusal: -3 for a group that the caller is not in, -1 for a direct message to
	 * someone with no account of the recipient's type (the accounts are the login tables).
	 */
	private Integer refusal(Request req)
	{
		String group = req.params.get("grup");
		long groupId = group == null || group.isEmpty() ? 0 : (long) Double.parseDouble(group);
		if (groupId > 0) {
			for (JsonObject g : table("Grupuri"))
				if (g.getLong("ID", -1) == groupId && memberOf(g, req))
					return null;
			return -3;
		}
		return account(req.params.get("tipDestinatar"), req.params.get("destinatar")) ? null : -1;
	}

	/** True when the role ("client", "driver", "supervizor") has an account that logs in under the name. */
	private boolean account(String role, String name)
	{
		for (Op login : ops.values())
			if (login.action.equals("login") && login.shape.equals(role))
				for (JsonObject account : table(login.table))
					if (plain(account.get(login.where.split("=")[0])).equals(name))
						return true;
		return false;
	}

	/** True when a message without a group goes between the caller and the given party. */
	private static boolean between(JsonObject m, String user, String role, String other, String otherRole)
	{
		return (plain(m.get("Expeditor")).equals(user) && plain(m.get("TipExpeditor")).equals(role)
				&& (other == null || (plain(m.get("Destinatar")).equals(other) && plain(m.get("TipDestinatar")).equals(otherRole))))
				|| (plain(m.get("Destinatar")).equals(user) && plain(m.get("TipDestinatar")).equals(role)
				&& (other == null || (plain(m.get("Expeditor")).equals(other) && plain(m.get("TipExpeditor")).equals(otherRole))));
	}

	/** The caller's unread messages: of a group, of a conversation, or all of them (for the count). */
	private List<JsonObject> unread(List<JsonObject> messages, Request req)
	{
		String group = req.params.get("grup");
		long groupId = group == null || group.isEmpty() ? -1 : (long) Double.parseDouble(group);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : messages) {
			long in = m.getLong("Grup", 0);
			boolean visible;
			if (groupId > 0)
				visible = in == groupId;
			else if (groupId == 0)
				visible = in == 0 && between(m, req.user, req.role, req.params.get("corespondent"), req.params.get("tipCorespondent"));
			else if (in == 0)
				visible = between(m, req.user, req.role, null, null);
			else {
				visible = false;
				for (JsonObject g : table("Grupuri"))
					visible |= g.getLong("ID", -1) == in && memberOf(g, req);
			}
			if (visible && !read(m, req))
				out.add(m);
		}
		return out;
	}

	/** The caller's groups and one-to-one conversations, with their message and read counts. */
	private List<JsonObject> groups(List<JsonObject> all, Request req)
	{
		Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
		for (JsonObject g : all)
			if (memberOf(g, req))
				out.put("g" + g.get("ID"), new JsonObject(g).set("Numar", 0).set("Notificate", 0));
		for (JsonObject m : table("Mesaje")) {
			JsonObject row;
			if (m.getLong("Grup", 0) > 0)
				row = out.get("g" + m.get("Grup"));
			else if (between(m, req.user, req.role, null, null)) {
				boolean mine = plain(m.get("Expeditor")).equals(req.user) && plain(m.get("TipExpeditor")).equals(req.role);
				String other = plain(m.get(mine ? "Destinatar" : "Expeditor"));
				String otherRole = plain(m.get(mine ? "TipDestinatar" : "TipExpeditor"));
				row = out.get("c" + otherRole + ":" + other);
				if (row == null)
					out.put("c" + otherRole + ":" + other, row = new JsonObject().set("ID", 0).set("Denumire", other)
							.set("Initiator", other).set("TipInitiator", otherRole).set("Numar", 0).set("Notificate", 0));
			} else
				row = null;
			if (row != null) {
				row.set("Numar", row.get("Numar").asLong() + 1);
				if (read(m, req))
					row.set("Notificate", row.get("Notificate").asLong() + 1);
			}
		}
		return new ArrayList<JsonObject>(out.values());
	}

	/**
	 * New clients: phones whose first order falls in [dataStart, dataStop], with their orders there.
	 * Lost clients: phones with fewer orders there than in the period of the same length before.
	 */
	private List<JsonObject> clients(List<JsonObject> orders, boolean fresh, Request req)
	{
		String from = req.params.get("dataStart"), to = req.params.get("dataStop");
		long stop = to == null || to.isEmpty() ? System.currentTimeMillis() : parseDate(to);
		long start = from == null || from.isEmpty() ? stop - 86400000L : parseDate(from);
		String top = req.params.get("top");
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		for (JsonObject o : orders) {
			long at = o.getLong("DataOra", 0);
			long[] c = counts.get(plain(o.get("Telefon")));
			if (c == null)
				counts.put(plain(o.get("Telefon")), c = new long[3]);
			// [0] before the period, [1] in the period of the same length before it, [2] in it
			if (at < start)
				c[0]++;
			if (at < start && at >= start - (stop - start))
				c[1]++;
			if (at >= start && at <= stop)
				c[2]++;
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Map.Entry<String, long[]> e : counts.entrySet()) {
			long[] c = e.getValue();
			if (top != null && !top.isEmpty() && out.size() >= Double.parseDouble(top))
				break;
			if (fresh && c[0] == 0 && c[2] > 0)
				out.add(new JsonObject().set("Telefon", e.getKey()).set("Numar", c[2]));
			else if (!fresh && c[2] < c[1])
				out.add(new JsonObject().set("Telefon", e.getKey()).set("Before", c[1]).set("After", c[2]));
		}
		return out;
	}

	/**
	 * A driver's new calls: the waiting orders that the driver did not refuse, give up or close, and
	 * the orders that the driver took, with the driver's take as Preluare (0 offered, 1 taken). An
	 * order that leaves that list after the driver was shown it, other than by the driver's own
	 * closing, is listed to the driver once more: lost (2) when another driver took it or the client
	 * sent the driver's car back, else as it was. Oferit keeps the drivers shown an order.
	 */
	private List<JsonObject> calls(List<JsonObject> orders, Request req)
	{
		List<JsonObject> out = new ArrayList<JsonObject>();
		String me = " " + req.user + " ";
		for (JsonObject o : orders) {
			String state = o.getString("Stare", ""), shown = o.getString("Oferit", " ");
			boolean mine = plain(o.get("Indicativ")).equals(req.user), waiting = state.equals("în așteptare");
			boolean closedByMe = plain(o.get("IndicativOnorare")).equals(req.user);
			boolean open = !closedByMe && (waiting && !mine || mine && state.equals("preluată"));
			if (open)
				o.set("Oferit", shown.contains(me) ? shown : shown + req.user + " ");
			else if (shown.contains(me))
				o.set("Oferit", shown.replace(me, " "));
			if (!open && (closedByMe || !shown.contains(me)))
				continue;
			long take = open ? (mine ? o.getLong("PreluareIndicativ", 1) : 0) : mine ? (waiting ? 2 : 1) : state.equals("preluată") ? 2 : 0;
			out.add(new JsonObject(o).set("PreluareIndicativ", take));
			// the client's confirmation (8) reaches the driver once; the order stays taken (3)
			if (mine && o.getLong("Preluare", 0) == 8)
				o.set("Preluare", 3);
		}
		return out;
	}

	/** The car and the driver of an order: one row for each. */
	private List<JsonObject> crew(List<JsonObject> orders)
	{
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (orders.isEmpty() || orders.get(0).get("Indicativ") == null)
			return out;
		JsonObject order = orders.get(0);
		for (JsonObject car : table("Indicative"))
			if (plain(car.get("Indicativ")).equals(plain(order.get("Indicativ"))))
				out.add(new JsonObject().set("Tip", "Indicativ").set("ID", car.get("Indicativ"))
						.set("Descriere", car.getString("Marca", "") + " " + car.getString("Model", "")).set("Detalii", car.getString("Culoare", ""))
						.set("Numar", plain(car.get("Numar"))).set("Observatii", car.getString("Dotari", "")).set("Rating", car.getDouble("Rating", 0)));
		for (JsonObject driver : table("Soferi"))
			if (plain(driver.get("ID")).equals(plain(order.get("Sofer"))))
				out.add(new JsonObject().set("Tip", "Șofer").set("ID", driver.get("ID")).set("Descriere", driver.getString("Pseudonim", ""))
						.set("Detalii", driver.getString("Telefon", "")).set("Numar", driver.getString("Experienta", ""))
						.set("Observatii", driver.getString("Limbi", "")).set("Rating", driver.getDouble("Rating", 0)));
		return out;
	}

	/** An address's locations: where its orders were honoured (the rows), then its own point, which a supervisor set. */
	private List<JsonObject> located(List<JsonObject> orders, Request req)
	{
		List<JsonObject> out = new ArrayList<JsonObject>(orders);
		for (JsonObject own : select("Adrese", "Strada=strada; Numar=numar; Detalii=detalii", req))
			if (own.get("Lat") != null && own.get("Long") != null)
				out.add(new JsonObject(own).set("LatOnorare", own.get("Lat")).set("LonOnorare", own.get("Long")));
		return out;
	}
}
