package org.fenbelix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import org.fenbelix.activities.PlayerActivity;

/**
 * The start example (README): the app as Robolectric launches it, over the audio files of the
 * folder named by -Dmusic (laid out as artist/album/title), or of a small folder it makes.
 * It prints what each of the player's tabs shows. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends VoltTestCase {

	@Test
	public void start() throws Exception {
		File music = System.getProperty("music") == null ? makeMusic() : new File(System.getProperty("music"));
		addFolder(music, music);

		PlayerActivity activity = startPlayer();
		for (int tab = 0; tab < activity.getSupportActionBar().getTabCount(); tab++) {
			activity.getSupportActionBar().setSelectedNavigationItem(tab);
			idle();
			System.out.println("== " + activity.getSupportActionBar().getTabAt(tab).getText());
			print(activity.getTabsAdapter().getItem(tab).getView(), "   ");
		}
	}

	private static void print(View view, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				System.out.println(indent + "- " + adapter.getItem(i));
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0)
				System.out.println(indent + text);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	/** Adds each audio file under the folder, its artist and album taken from the two folders above it. */
	private static void addFolder(File root, File dir) throws Exception {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				addFolder(root, file);
				continue;
			}
			File album = file.getParentFile();
			File artist = album.getParentFile();
			String title = file.getName().replaceFirst("\\.[^.]*$", "");
			String number = title.replaceFirst("^(\\d*).*", "$1");
			long length = 0;
			try {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
				length = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
			} catch (Exception e) {
				// not a sampled audio file Java reads: the length stays unknown
			}
			MediaStoreProvider.addSong(file.getAbsolutePath(),
					artist != null && !album.equals(root) ? artist.getName() : "<unknown>",
					album.equals(root) ? "<unknown>" : album.getName(),
					title.replaceFirst("^\\d+\\s*-?\\s*", ""),
					number.isEmpty() ? 0 : Integer.parseInt(number), length);
		}
	}

	private static File makeMusic() throws IOException {
		File root = new File("target/start-music");
		String[][] songs = { { "Alpha", "First Light", "01 Dawn" }, { "Alpha", "First Light", "02 Noon" },
				{ "Bravo", "Night Songs", "01 Dusk" } };
		for (String[] song : songs) {
			File file = new File(root, song[0] + "/" + song[1] + "/" + song[2] + ".wav");
			file.getParentFile().mkdirs();
			writeSilence(file, 3);
		}
		return root;
	}

	/** A mono 8 kHz 8-bit WAV file of silence. */
	static void writeSilence(File file, int seconds) throws IOException {
		int rate = 8000, size = rate * seconds;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
				.putShort((short) 8).put("data".getBytes()).putInt(size);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(header.array());
			byte[] silence = new byte[size];
			java.util.Arrays.fill(silence, (byte) 128);
			out.write(silence);
		}
	}
}
