// The app's start on this machine, where Robolectric is its host: with the portal and the control
// unit stand-ins running, it launches BootLoaderActivity as the launcher does and writes a picture
// of the main menu it reaches to target/main-menu.png. Run: mvn test -Dtest=StartApp
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import de.torralor.app.mybrunner.MenuTest;
import de.torralor.app.mybrunner.activities.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    PortalServer portal = new PortalServer(18080, 3600);
    ControlUnit unit = new ControlUnit(System.getProperty("controlunit.code", "123456"));
    portal.start();
    unit.start();
    try {
      MainActivity main = MenuTest.startApp();
      shadowOf(Looper.getMainLooper()).idle();
      View screen = main.getWindow().getDecorView();
      Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(picture));
      try (OutputStream out = new FileOutputStream("target/main-menu.png")) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("main menu: target/main-menu.png, portal " + System.getProperty("mybrunner.portal")
          + ", control unit code " + System.getProperty("controlunit.code", "123456"));
    } finally {
      unit.stop();
      portal.stop();
    }
  }
}
