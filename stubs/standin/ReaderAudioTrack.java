package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stands in for the card reader's ear: a shadow of AudioTrack that hands every track's samples
 * to the CardReader stand-in, one decoder state per track. Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ReaderAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack realTrack;
	private final CardReader.Ear ear = new CardReader.Ear();

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		this.ear.hear(audioData, offsetInShorts, sizeInShorts, this.realTrack.getChannelCount());
		// Every write counts as whole here, whatever the track's state; the platform's write can
		// return fewer shorts or an error code.
		return sizeInShorts;
	}
}
