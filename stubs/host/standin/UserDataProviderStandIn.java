package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.priteria.sdk.data.DataConstant;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SMC app's content provider "com.priteria.smc.userdata" (another program on the
 * handset). It holds one row whose columns are the data keys and answers /all and /userAll with
 * it. An insert of a DATA value (a JSON object) replaces the row and sends the change broadcast:
 * CoreDataChange for /all, UserDataChange for /userAll.
 */
public class UserDataProviderStandIn extends ContentProvider {
	private final Map<String, String> row = new LinkedHashMap<String, String>();

	public synchronized Map<String, String> row() {
		return new LinkedHashMap<String, String>(row);
	}

	public synchronized void setRow(Map<String, String> values) {
		row.clear();
		row.putAll(values);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
		if (!row.isEmpty()) {
			cursor.addRow(row.values().toArray());
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			JSONObject json = new JSONObject(values.getAsString("DATA"));
			synchronized (this) {
				row.clear();
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					row.put(key, json.isNull(key) ? null : json.getString(key));
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("DATA is not a JSON object", e);
		}
		getContext().sendBroadcast(new Intent(DataConstant.USERALL.equals(uri.getLastPathSegment())
				? DataConstant.UserDataChange : DataConstant.CoreDataChange));
		return uri;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
