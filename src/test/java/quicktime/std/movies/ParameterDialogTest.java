/*
 * Checks that ParameterDialog.showParameterDialog returns a new, nonzero container with the same
 * bytes as its description, and that it rejects a null description with error code -50.
 */
package quicktime.std.movies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import quicktime.QTObject;
import quicktime.std.StdQTException;

public class ParameterDialogTest {
  @Test
  public void resultsComeBackInANewContainer() throws Exception {
    AtomContainer description = new AtomContainer();
    AtomContainer results = ParameterDialog.showParameterDialog(description, 0);
    assertNotEquals(0, QTObject.ID(results));
    // A distinct ID shows the results are a separate container, not the description itself.
    assertNotEquals(QTObject.ID(description), QTObject.ID(results));
    assertArrayEquals(description.getBytes(), results.getBytes());
  }

  @Test
  public void nullDescriptionIsParamErr() throws Exception {
    try {
      ParameterDialog.showParameterDialog(null, 0);
      // This is reached only if the null call returns normally instead of throwing.
      fail();
    } catch (StdQTException e) {
      assertEquals(-50, e.errorCode());
    }
  }
}
