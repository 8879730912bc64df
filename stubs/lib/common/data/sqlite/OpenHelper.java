/*
 * Replacement for common.data.sqlite's OpenHelper, written for this project's calls: a concrete
 * SQLiteOpenHelper that creates the tables MessageDatabase reads and writes (messages, message
 * groups, notifications), with the columns its SQL names.
 */
package common.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper
{
	public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE Mesaje (ID_MESAJ INTEGER PRIMARY KEY, DataOra TEXT, Mesaj TEXT, Expeditor TEXT, "
				+ "TipExpeditor TEXT, Destinatar TEXT, TipDestinatar TEXT, Grup INTEGER)");
		db.execSQL("CREATE TABLE Grupuri (ID_GRUP INTEGER PRIMARY KEY, Denumire TEXT, Initiator TEXT, TipInitiator TEXT, "
				+ "Expirare TEXT, Detalii TEXT)");
		db.execSQL("CREATE TABLE Notificari (ID_NOTIFICARE INTEGER PRIMARY KEY, Mesaj INTEGER, Utilizator TEXT, TipUtilizator TEXT)");
	}

	/** The schema has a single version so far. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
