/*
 * Checks two ways AudioPlayer finds audio. getAudioPath looks under FilePaths' base directory, in
 * word/<code>/ for type 0 and sentence/<code>/ for type 1. It uses the last segment of the given
 * name, and returns "" when no file exists. When play gets an empty path, it uses a server URL
 * instead, and that URL's filePath and code parameters must decode back exactly, even with spaces
 * and an ampersand.
 */
package cn.garvevel.phone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class AudioPlayerTest {

    /** The downloaded file of a word (type 0), phrase (3) or sentence (others), "" before download. */
    @Test
    public void audioPathFindsTheDownloadedLessonFileByType() throws Exception {
        // The root name decides where getBaseDir points, so the files created below land where the
        // player looks.
        FilePaths.setRootDirName("cn.garvevel.phone");
        AudioPlayer player = AudioPlayer.getInstance();
        // Before any file exists, the lookup returns "".
        assertEquals("", player.getAudioPath("12", 0, "mkupload/word/apple.mp3"));

        File word = new File(FilePaths.getBaseDir(), "word/12/apple.mp3");
        File sentence = new File(FilePaths.getBaseDir(), "sentence/12/s1.mp3");
        word.getParentFile().mkdirs();
        sentence.getParentFile().mkdirs();
        word.createNewFile();
        sentence.createNewFile();
        assertEquals(word.getPath(), player.getAudioPath("12", 0, "mkupload/word/apple.mp3"));
        // Type 3 does not look in word/, so the word file alone does not satisfy it and "" comes
        // back.
        assertEquals("", player.getAudioPath("12", 3, "apple.mp3"));
        assertEquals(sentence.getPath(), player.getAudioPath("12", 1, "s1.mp3"));
    }

    /** A file not yet downloaded plays the server copy, whose query names the file and code exactly. */
    @Test
    public void serverCopyQueryNamesTheFileWithSpacesAndAmpersand() {
        // Every source reports a 1000 ms duration and no preparation delay, so preparing succeeds
        // without real audio behind the URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayer player = AudioPlayer.getInstance();
        player.play("", "mkupload/sentence/Tom & Jerry.mp3", "7", 1f);
        // The private field "player" is read by reflection to reach the MediaPlayer that received
        // the data source.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
        DataSource source = shadowOf(mediaPlayer).getDataSource();
        Uri url = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource"));
        // getQueryParameter decodes the value, so equality shows the space and the & were encoded
        // and did not split the query.
        assertEquals("mkupload/sentence/Tom & Jerry.mp3", url.getQueryParameter("filePath"));
        assertEquals("7", url.getQueryParameter("code"));
        // Releases the player held by the shared instance that getInstance returned.
        player.release();
    }
}
