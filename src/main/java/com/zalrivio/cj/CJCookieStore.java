/*
 * Adds file persistence to Apache HttpClient's in-memory cookie store using Java object
 * serialization into a private app file. serialize copies each cookie field by field into a
 * SerializableCookie and writes them as one array. deserialize reads that array back and adds a
 * rebuilt cookie for each entry. addCookie is not overridden, so new cookies reach disk only when
 * serialize or clear is called. Read and write errors are printed and ignored, which leaves the
 * in-memory store as it was.
 */
package com.zalrivio.cj;

import android.content.Context;
import android.util.Log;

import com.zalrivio.cj.util.IOUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CJCookieStore extends BasicCookieStore {
	private Context context;
	
	/**
	 * Holds eight cookie values: comment, name, value, expiry, domain, path, secure flag and
	 * version. getCookie rebuilds a BasicClientCookie from them, so any other cookie data is lost
	 * on a save-and-load round trip.
	 */
	public static class SerializableCookie implements Serializable {
		/**
		 * Changing the fields of this class makes older saved files unreadable: the resulting
		 * IOException is caught and the store starts empty.
		 */
		private static final long serialVersionUID = -2949366988320222977L;
		private String comment;
		private String domain;
		private Date expiryDate;
		private String name;
		private String path;
		private boolean secured;
		private String value;
		private int version;
		
		public SerializableCookie(Cookie cookie) {
			this.comment = cookie.getComment();
			this.name = cookie.getName();
			this.value = cookie.getValue();
			this.expiryDate = cookie.getExpiryDate();
			this.domain = cookie.getDomain();
			this.path = cookie.getPath();
			this.secured = cookie.isSecure();
			this.version = cookie.getVersion();
		}

		public Cookie getCookie() {
			BasicClientCookie cookie = new BasicClientCookie(this.name, this.value);
			cookie.setComment(this.comment);
			cookie.setDomain(this.domain);
			cookie.setPath(this.path);
			cookie.setSecure(this.secured);
			cookie.setVersion(this.version);
			cookie.setExpiryDate(this.expiryDate);
			return cookie;
		}
	}
	
	public CJCookieStore(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void clear() {
		// The store is cleared first, then serialize writes an empty array over the file, so a
		// later deserialize does not bring back the removed cookies.
		super.clear();
		serialize();
	}

	public void serialize() {
		OutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier contents of the file rather than appending to
			// them.
			fos = context.openFileOutput(CJConstants.COOKIE_FILE, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			List<SerializableCookie> savedList = new ArrayList<SerializableCookie>();
			for (Cookie c : getCookies()) {
				savedList.add(new SerializableCookie(c));
				Log.d("APPLOG", "set cookie>>>" + c.getName());
			}
			// deserialize casts what it reads to SerializableCookie[], so the written type must
			// stay an array.
			oos.writeObject(savedList.toArray(new SerializableCookie[] {}));
			oos.flush();
			savedList.clear();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(oos);
			IOUtil.close(fos);
		}
	}
	
	public void deserialize() {
		ObjectInputStream ois = null;
		InputStream fis = null;
		try {
			// On first launch the file does not exist: the FileNotFoundException is caught and the
			// store stays empty.
			fis = context.openFileInput(CJConstants.COOKIE_FILE);
			ois = new ObjectInputStream(fis);
			SerializableCookie[] savedCookies = (SerializableCookie[]) ois.readObject();
			for (SerializableCookie sc : savedCookies) {
				Log.d("APPLOG", "get cookie>>>" + sc.getCookie().getName());
				// BasicCookieStore.addCookie replaces a stored cookie with the same name, domain
				// and path and skips expired ones, so cookies that expired while saved are not
				// restored.
				this.addCookie(sc.getCookie());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(fis);
		}
	}
}
