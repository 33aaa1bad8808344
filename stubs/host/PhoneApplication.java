/*
 * Stand-in for the phone's media framework, registered as the application in
 * robolectric.properties. Robolectric's MediaPlayer.create returns null for a sound whose length
 * it does not know; this application tells it the length of each raw sound of the app, read from
 * the sound file's own WAV header.
 */
package host;

import android.app.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PhoneApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Class<?> raw = Class.forName(getPackageName() + ".R$raw");
			for (Field field : raw.getFields()) {
				int id = field.getInt(null);
				if (getResources().getIdentifier(field.getName(), "raw", getPackageName()) != id) {
					continue; // named in R.java but not shipped
				}
				ShadowMediaPlayer.addMediaInfo(
						DataSource.toDataSource("android.resource://" + getPackageName() + "/" + id),
						new ShadowMediaPlayer.MediaInfo(lengthMillis(id), 0));
			}
		} catch (ReflectiveOperationException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Length of a PCM WAV resource: the size of its data chunk over the byte rate of its fmt chunk. */
	private int lengthMillis(int id) throws IOException {
		try (InputStream in = getResources().openRawResource(id)) {
			DataInputStream data = new DataInputStream(in);
			data.skipBytes(12); // "RIFF", size, "WAVE"
			long byteRate = 0;
			while (true) {
				byte[] chunk = new byte[4];
				data.readFully(chunk);
				int size = Integer.reverseBytes(data.readInt());
				String name = new String(chunk, "US-ASCII");
				if (name.equals("data")) {
					// A phone decodes the sound, but here the length comes only from the header:
					// data size times 1000 over byte rate, so 352800 bytes at 176400 bytes a
					// second give 2000 ms.
					return (int) (size * 1000L / byteRate);
				}
				byte[] body = new byte[size + (size & 1)];
				data.readFully(body);
				if (name.equals("fmt ")) {
					byteRate = (body[8] & 0xff) | (body[9] & 0xff) << 8 | (body[10] & 0xff) << 16 | (long) (body[11] & 0xff) << 24;
				}
			}
		}
	}
}
