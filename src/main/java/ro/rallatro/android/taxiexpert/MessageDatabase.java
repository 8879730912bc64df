/*
 * Stores chat messages, message groups and notifications in the SQLite file "taxi.db" through
 * OpenHelper, and rebuilds stored messages as ChatMessage objects collected in a LocalDatabase.
 * The constructor prunes old messages, and groups left without messages, each time it runs. Dates
 * are kept as "yyyy-MM-dd HH:mm:ss" text, which is why string comparisons and ORDER BY on DataOra
 * follow time order. Most methods catch SQLiteException and report it only through their return
 * value: 0, false or null.
 */
package ro.rallatro.android.taxiexpert;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import common.data.sqlite.OpenHelper;

public class MessageDatabase extends OpenHelper
{
    private final static String DATABASE_NAME = "taxi.db";
    private final static int DATABASE_VERSION = 1;

    public MessageDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Any SQLiteException during cleanup is ignored, so creating the helper still succeeds
        // when pruning fails.
        try
        {
            // This is the same pattern insertMessage writes, so the cutoff string compares
            // correctly against stored DataOra text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date data = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(data);
            // The cutoff is six calendar months before now, in the device's default zone.
            cal.add(Calendar.MONTH, -6);
            data = cal.getTime();
            String deleteDate = sdf.format(data);
            // sterge mesajele mai vechi de 6 luni
            SQLiteDatabase db = getWritableDatabase();
            // Strict less-than keeps messages stamped exactly at the cutoff. Messages are removed
            // before groups, so the group cleanup that follows sees only the messages that remain.
            // REINDEX runs only when rows were removed.
            int r = db.delete("Mesaje", " DataOra < ? ", new String[] {deleteDate});
            if (r > 0) db.execSQL("REINDEX Mesaje", new Object[0]);
            // sterge grupurile care nu mai au mesaje
            r = db.delete("Grupuri", " ID_GRUP NOT IN (SELECT DISTINCT Grup FROM Mesaje) ", new String[0]);
            if (r > 0) db.execSQL("REINDEX Grupuri", new Object[0]);
        }
        catch (SQLiteException e)
        {

        }
    }

    /**
     * Returns the count of rows removed for that ID_MESAJ. It returns 0 when the user type is none
     * of the three allowed or when SQLite throws.
     */
    public Integer deleteMessage(Integer messageId)
    {
        Integer result = 0;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            // only supervisors, drivers and clients may delete messages
            if (MainActivity.appSettings.userType.equals("supervizor") || MainActivity.appSettings.userType.equals("driver") || MainActivity.appSettings.userType.equals("client"))
                result = db.delete("Mesaje", " ID_MESAJ = ?", new String[]{String.valueOf(messageId)});
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With no group (null or 0), it removes every message whose Grup is null or 0 in which the
     * contact, with that type, is either recipient or sender. Otherwise it removes all messages of
     * the group, whatever the contact. Returns the count removed, or 0 on error.
     */
    public Integer deleteMessagesFor(Integer groupId, String contact, String contactType)
    {
        Integer deleted = 0;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if (groupId == null || groupId == 0)
            {
                deleted = db.delete( "Mesaje", " IFNULL(Grup,0)=0 AND ( (Destinatar = ? AND TipDestinatar = ?) OR (Expeditor = ? AND TipExpeditor = ?) ) ", new String[] {contact, contactType, contact, contactType} );
            }
            else
            {
                deleted = db.delete( "Mesaje", " Grup = ? ", new String[] {String.valueOf(groupId)} );
            }
        }
        catch (SQLiteException e)
        {
        }
        return deleted;
    }

    /**
     * For groupId 0, the query matches both directions of the private conversation, to→from and
     * from→to, so the parameter array repeats the four values swapped. Any other id reads every
     * message of that group. Rows arrive in DataOra order.
     */
    public LocalDatabase getMessages( int groupId, String toName, String toRole, String fromName, String fromRole )
    {
        // The caller gets an empty LocalDatabase when nothing matches, and null only when SQLite
        // throws.
        LocalDatabase result = new LocalDatabase();
        try
        {
            SQLiteDatabase db = getReadableDatabase();

            Cursor temp;
            if (groupId == 0)
            {
                temp = db.rawQuery("SELECT ID_MESAJ, DataOra, Mesaj, Expeditor, TipExpeditor, Destinatar, TipDestinatar, Grup "+
                            "FROM Mesaje WHERE IFNULL(Grup,0)=0 AND ( (Destinatar = ? AND TipDestinatar = ? AND Expeditor = ? AND TipExpeditor = ?) OR (Destinatar = ? AND TipDestinatar = ? AND Expeditor = ? AND TipExpeditor = ?) ) "+
                            "ORDER BY DataOra",
                           new String[]{toName, toRole, fromName, fromRole, fromName, fromRole, toName, toRole});
            }
            else
            {
                temp = db.rawQuery("SELECT ID_MESAJ, DataOra, Mesaj, Expeditor, TipExpeditor, Destinatar, TipDestinatar, Grup "+
                                    "FROM Mesaje WHERE Grup = ? ORDER BY DataOra",
                                    new String[] {String.valueOf(groupId)});
            }

            temp.moveToFirst();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            ChatMessage message;
            message = new ChatMessage(Objects.requireNonNull(result));
            while (!temp.isAfterLast())
            {
                message.messageId = temp.getInt(temp.getColumnIndex("ID_MESAJ"));

                String dateStr = temp.getString(temp.getColumnIndex("DataOra"));
                try
                {
                    // The stored text must match the pattern exactly. On a failure, the cursor is
                    // advanced before continue, so the loop cannot stall on the bad row.
                    message.sentAt = dateFormat.parse(dateStr);
                }
                catch (ParseException e)
                {
                    // skip rows with an unreadable date
                    temp.moveToNext();
                    continue;
                }
                // A display copy of the parsed time: day, short month name, year, then hour,
                // minute and second.
                message.sentAtText = DateFormat.format("dd MMM yyyy kk:mm:ss", message.sentAt).toString();
                message.text = temp.getString(temp.getColumnIndex("Mesaj"));
                message.sender = temp.getString(temp.getColumnIndex("Expeditor"));
                message.senderType = temp.getString(temp.getColumnIndex("TipExpeditor"));
                message.groupId = temp.getInt(temp.getColumnIndex("Grup"));
                message.recipient = temp.getString(temp.getColumnIndex("Destinatar"));
                message.recipientType = temp.getString(temp.getColumnIndex("TipDestinatar"));
                // restoreLog is called only after every field of the row has been filled.
                result.restoreLog(message);
                temp.moveToNext();
            }
            temp.close();
        }
        catch (SQLiteException e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Writes one Notificari row linking the notification, message, contact and actor. The row id
     * returned by insert is not checked, so true means only that no SQLiteException was raised.
     */
    public boolean insertNotification( int notificationId, int messageId, String contact, String actor )
    {
        boolean result = false;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put( "ID_NOTIFICARE", notificationId );
            values.put( "Mesaj", messageId );
            values.put( "Utilizator", contact);
            values.put( "TipUtilizator", actor );
            db.insert("Notificari", null, values);
            result = true;
        }
        catch (SQLiteException e)
        {
        }

        return result;
    }

    /**
     * An orderId of 0 is never stored and gives false, matching deleteGroup, which treats 0 as "no
     * group".
     */
    public boolean insertGroup(Order group)
    {
        boolean result = false;
        try
        {
            if (group.orderId != 0)
            {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ID_GRUP", group.orderId);
                values.put("Denumire", group.address);
                values.put("Initiator", group.phone);
                values.put("TipInitiator", group.driverName);
                values.put("Expirare", group.notes);
                values.put("Detalii", group.comment);
                db.insert("Grupuri", null, values);
                result = true;
            }
        }
        catch (SQLiteException e)
        {
        }
        return result;
    }

    /**
     * DataOra is written with the same pattern that getMessages parses and the constructor
     * compares against, so changing one means changing all three. As with insertNotification, true
     * means only that no SQLiteException was raised.
     */
    public boolean insertMessage( ChatMessage message )
    {
        boolean result = false;

        try
        {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            values.put("ID_MESAJ", message.messageId);
            values.put("DataOra", format.format(message.sentAt));
            values.put("Mesaj", message.text);
            values.put("Expeditor", message.sender);
            values.put("TipExpeditor", message.senderType);
            values.put("Grup", message.groupId);
            values.put("Destinatar", message.recipient);
            values.put("TipDestinatar", message.recipientType);
            db.insert("Mesaje", null, values);
            result = true;
        }
        catch (SQLiteException e)
        {
        }
        return result;
    }

    /**
     * Uses the same WHERE clauses and parameter order as getMessages, so it counts the rows that
     * method reads, including rows it would skip for an unreadable date. Returns null when SQLite
     * throws or no row comes back.
     */
    public Integer countMessages(int groupId, String toName, String toRole, String fromName, String fromRole)
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();

            Cursor result = null;
            if (groupId == 0)
            {
                result = db.rawQuery("SELECT COUNT(*) AS Numar " +
                        "FROM Mesaje WHERE IFNULL(Grup,0)=0 AND ( (Destinatar = ? AND TipDestinatar = ? AND Expeditor = ? AND TipExpeditor = ?) OR (Destinatar = ? AND TipDestinatar = ? AND Expeditor = ? AND TipExpeditor = ?) ) "+
                                "ORDER BY DataOra",
                        new String[]{toName, toRole, fromName, fromRole, fromName, fromRole, toName, toRole});
            }
            else
            {
                result = db.rawQuery("SELECT COUNT(*) AS Numar " +
                        "FROM Mesaje WHERE Grup = ? ORDER BY DataOra",
                        new String[] {String.valueOf(groupId)});
            }
            // The finally block closes the cursor on both return paths inside it.
            try
            {
                result.moveToFirst();
                if (result.isAfterLast())
                    return null;
                return result.getInt(result.getColumnIndex("Numar"));
            }
            finally
            {
                result.close();
            }
        }
        catch (SQLiteException e)
        {
            return null;
        }
    }

    /**
     * For null or 0, it removes groups whose ID_GRUP is null or 0, with no user-type check. Any
     * other id is removed only for a "supervizor" user; otherwise 0 is returned and nothing is
     * deleted.
     */
    public Integer deleteGroup(Integer groupId)
    {
        Integer result = 0;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            if (groupId == null || groupId == 0)
            {
                result = db.delete("Grupuri", " IFNULL(ID_GRUP,0)=0 ", null);
            }
            else
            {
                // only supervisors may delete groups
                if (MainActivity.appSettings.userType.equals("supervizor") == false) return result;
                result = db.delete("Grupuri", " ID_GRUP = ?", new String[]{String.valueOf(groupId)});
            }
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Rebuilds the Mesaje indexes on demand; any SQLiteException is ignored.
     */
    public void reindexMessages()
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("REINDEX Mesaje", new Object[0]);
        }
        catch (SQLiteException e)
        {
        }
    }

    /**
     * Rebuilds the Grupuri indexes on demand; any SQLiteException is ignored.
     */
    public void reindexGroups()
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("REINDEX Grupuri", new Object[0]);
        }
        catch (SQLiteException e)
        {
        }
    }

}
