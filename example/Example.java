import quicktime.std.clocks.TimeRecord;

/**
 * Calls each area of the library once on values it makes and prints what comes back.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    TimeRecord time = new TimeRecord(600, 1200);
    System.out.println("time: " + time);
  }
}
