/*
 * The start command on an Android 9 device (SDK 28), below Android 10, where the music library shows its Artist page:
 *   mvn -q test -Dtest=StartApp9 -Dscript="..."   (steps and device options as for StartApp)
 * Robolectric's own download of that SDK fails; fetch it once with Maven:
 *   mvn dependency:get -Dartifact=org.robolectric:android-all:9-robolectric-4913185-2 -Dtransitive=false
 */
package host;

import org.robolectric.annotation.Config;

@Config(sdk = 28)
public class StartApp9 extends StartApp {
}
