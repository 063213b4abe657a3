import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.qd.WinNativeGraphics;
import quicktime.std.clocks.TimeBase;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;

/**
 * Calls each area of the library once on values it makes and prints what comes back.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    TimeRecord time = new TimeRecord(600, 1200);
    TimeRecord other = new TimeRecord(1000, 500);
    time.addTime(other);
    time.convertTimeScale(1000);
    time.convertTime(new TimeBase());
    System.out.println("time: " + time + ", added to " + other + ", base " + time.getTimeBase());

    ComponentIdentifier compressor = ComponentIdentifier.find(new ComponentDescription(0x696d636f)); // 'imco'
    System.out.println("components: " + new ComponentDescription().count() + ", first compressor "
                       + compressor + " " + compressor.getInfo());

    QDGraphics g = new QDGraphics(new QDRect(0, 0, 64, 48));
    System.out.println("ports: screen " + QDGraphics.getPort() + ", offscreen " + g + ", window "
                       + QDGraphics.fromNativeGraphics(new WinNativeGraphics(1)));
  }
}
