/*
 * JUnit tests for ComponentDescription and ComponentIdentifier against a fixed set of registered
 * components. A description stores type, subtype, manufacturer, flags and mask as bytes. Matching
 * treats zero fields as wildcards and compares flags only under the mask. find walks the matches
 * by taking the previous result back in, and returns null when none remain.
 */
package quicktime.std.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ComponentTest {
  static final int IMCO = 0x696d636f, RAW = 0x72617720, STUB = 0x73747562, GRIP = 0x67726970;
  /**
   * Number of components the tests expect to be registered; every full wildcard count is checked
   * against it.
   */
  static final int REGISTERED = 7;

  @Test
  public void describeReadsFieldsBackAndClonesTheBytes() {
    // The arguments are type, subtype, manufacturer, flags and mask; the one-argument form leaves
    // the other fields zero.
    ComponentDescription cd = new ComponentDescription(IMCO, RAW, STUB, 1, 3);
    assertEquals(IMCO, cd.getType());
    assertEquals(RAW, cd.getSubType());
    assertEquals(STUB, cd.getManufacturer());
    assertEquals(1, cd.getFlags());
    assertEquals(3, cd.getMask());
    assertEquals(0, new ComponentDescription(GRIP).getSubType());

    // clone copies the byte array, so setting the copy's type leaves the original's type alone.
    ComponentDescription copy = (ComponentDescription) cd.clone();
    assertNotSame(cd.getBytes(), copy.getBytes());
    copy.setType(GRIP);
    assertEquals(IMCO, cd.getType());

    // toString prints codes as characters and keeps the subtype's trailing space in "raw "; the
    // mask is not printed.
    assertTrue(cd.toString().endsWith("[type=imco,subType=raw ,manufacturer=stub,flags=1]"));
  }

  @Test
  public void countMatchesWithWildcardsAndMaskedFlags() {
    // An all-zero description matches every component, a manufacturer alone matches all of them
    // here, and a type alone narrows to one.
    assertEquals(REGISTERED, new ComponentDescription().count());
    assertEquals(1, new ComponentDescription(IMCO).count());
    assertEquals(REGISTERED, new ComponentDescription(0, 0, STUB, 0, 0).count());
    assertEquals(1, new ComponentDescription(0, 0, 0, 1, 1).count());
    // Flags 2 under mask 1 compare only bit 0, which is clear, so this matches the components
    // whose bit 0 is clear: 7 - 1 = 6.
    assertEquals("flags outside the mask are ignored", REGISTERED - 1, new ComponentDescription(0, 0, 0, 2, 1).count());
    assertEquals(0, new ComponentDescription(IMCO, GRIP, 0, 0, 0).count());
  }

  @Test
  public void serializedFieldsAreBigEndianAndReadBack() throws Exception {
    ComponentDescription cd = new ComponentDescription(IMCO, RAW, STUB, 1, 3);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(cd);
    // Serialization writes the five fields as 4-byte big-endian values in order, whatever the
    // native byte order, so flags 1 and mask 3 appear as 0,0,0,1 and 0,0,0,3 after the three
    // codes.
    assertTrue(new String(bytes.toByteArray(), "ISO-8859-1").contains("imcoraw stub\0\0\0\1\0\0\0\3"));

    ComponentDescription back = (ComponentDescription)
        new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(IMCO, back.getType());
    assertEquals(RAW, back.getSubType());
    assertEquals(STUB, back.getManufacturer());
    assertEquals(1, back.getFlags());
    assertEquals(3, back.getMask());
  }

  @Test
  public void findWalksEveryMatchThenEndsInNull() throws Exception {
    ComponentDescription any = new ComponentDescription();
    Set<Integer> seen = new HashSet<Integer>();
    // find(desc) starts the walk and find(prev, desc) continues it; seen.add must succeed each
    // time, so no component is visited twice before null.
    for (ComponentIdentifier c = ComponentIdentifier.find(any); c != null; c = ComponentIdentifier.find(c, any))
      assertTrue(seen.add(ComponentIdentifier.ID(c)));
    assertEquals(REGISTERED, seen.size());

    ComponentDescription importers = new ComponentDescription(GRIP);
    ComponentIdentifier importer = ComponentIdentifier.find(importers);
    assertEquals(GRIP, importer.getInfo().getType());
    // Only one component has this type, so continuing after it gives null, and a type no component
    // has gives null straight away.
    assertNull(ComponentIdentifier.find(importer, importers));
    assertNull(ComponentIdentifier.find(new ComponentDescription(RAW)));
  }

  @Test
  public void getInfoFillsFieldsNameAndInfo() throws Exception {
    // getInfo returns a description filled from the registration, including name and information
    // strings, which toString then adds; a hand-built description prints no name.
    ComponentDescription info = ComponentIdentifier.find(new ComponentDescription(IMCO)).getInfo();
    assertEquals(RAW, info.getSubType());
    assertEquals(STUB, info.getManufacturer());
    assertEquals(1, info.getFlags());
    assertEquals("Raw", info.getName());
    assertEquals("Copies the pixels as they are", info.getInformationString());
    assertTrue(info.toString().endsWith(",flags=1,name=Raw,info=Copies the pixels as they are]"));
    assertFalse(new ComponentDescription(IMCO).toString().contains("name="));
  }

  @Test
  public void identifierPrintsItsTypeAndSubtype() throws Exception {
    String s = ComponentIdentifier.find(new ComponentDescription(IMCO)).toString();
    assertTrue(s, s.endsWith("[type=imco,subType=raw ]"));
  }
}
