/*
 * Holds one test node's running totals and per-testcase summaries, and converts them to and from a
 * flat string map. toHashMap writes each total under its SnapshotValue name and packs the testcase
 * map with Java serialization plus Base64; createStatus parses those strings back into a new
 * snapshot. Decoding resolves only java. and com.peldaria.enterprise. classes or primitive arrays.
 * Any failure while packing or unpacking the testcase map is printed and replaced by an empty
 * result instead of being thrown.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.executer.SummaryManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

public class NodeSnapshot implements Serializable{

  /**
   * The constant names, through toString, are the keys that toHashMap writes and createStatus
   * reads.
   */
  public static enum SnapshotValue implements Serializable{
    LiveUsers, KBytes, Hits,Success, SuccessDuration , Failures, Node , TestNodePerExecution , TestCaseSnapshot , TestCaseSnapshotSM;
  }
 
  public int totalSuccs;
  public int totalFails;
  public int totalUsers;
  public double totalKBytes;
  public int totalHits;
  public int totalSucessDuration;
  public String node;
  public int testnodePerExecution;
  /**
   * Summaries keyed by string; this is the one field carried as a serialized, Base64-encoded
   * string rather than a plain number.
   */
  public HashMap<String, SummaryManager> testcasesEntries;
  
  
  /**
   * Serializes the whole map, a null map included, and Base64-encodes the bytes; the streams are
   * closed before toByteArray so buffered object output is flushed. Any Throwable is printed and
   * yields an empty string.
   */
  private String getTestcasesEntries () {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();  
      ObjectOutputStream out = new ObjectOutputStream(baos);  
      out.writeObject(testcasesEntries);
      out.close();
      baos.close();
      return  Base64.encodeBase64String(baos.toByteArray());
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * Reverses the encoder: decodes Base64, then reads one object through a stream whose
   * resolveClass rejects any name that fails isSnapshotClass with InvalidClassException. The cast
   * is unchecked because readObject returns Object. Any failure, malformed data or a rejected
   * class alike, is printed and a new empty map is returned, so callers never see an exception
   * from here.
   */
  @SuppressWarnings("unchecked")
  private static HashMap<String, SummaryManager> getTestcasesEntries (String stringData) {
    try {
      byte[] data = Base64.decodeBase64(stringData);
      try( ByteArrayInputStream bais = new ByteArrayInputStream(data) ){
        try(ObjectInputStream in = new ObjectInputStream(bais) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!isSnapshotClass(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "Unexpected class in snapshot data");
            }
            return super.resolveClass(desc);
          }
        }) {
           return (HashMap<String, SummaryManager>) in.readObject();
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return new HashMap<>();
  }

  /**
   * Array descriptors lose every leading '['. A leftover like "I" from "[[I" is a primitive and
   * passes by being one character long. "[Ljava.lang.String;" is unwrapped to java.lang.String and
   * then checked by prefix like a plain name, while a leftover such as "Lfoo" without the closing
   * ';' is rejected.
   */
  private static boolean isSnapshotClass(String name) {
    String element = name;
    if (element.startsWith("[")) {
      while (element.startsWith("[")) {
        element = element.substring(1);
      }
      if (!(element.startsWith("L") && element.endsWith(";"))) {
        return element.length() == 1;
      }
      element = element.substring(1, element.length() - 1);
    }
    return element.startsWith("java.") || element.startsWith("com.peldaria.enterprise.");
  }
  
  /**
   * Numbers become strings by concatenation with "", so 12.5 KBytes is stored as "12.5"; node is
   * stored as is, even when null.
   */
  public HashMap<String , String> toHashMap(){
    HashMap<String , String> status = new HashMap<>();
    status.put( SnapshotValue.Success.toString(), this.totalSuccs + "");
    status.put( SnapshotValue.Failures.toString(),  this.totalFails+ "");
    status.put( SnapshotValue.LiveUsers.toString() , this.totalUsers + "");
    status.put( SnapshotValue.KBytes.toString(),this.totalKBytes + "");
    status.put( SnapshotValue.Hits.toString(), this.totalHits+ "");
    status.put( SnapshotValue.SuccessDuration.toString(), this.totalSucessDuration+ "");
    status.put( SnapshotValue.Node.toString(), this.node);
    status.put( SnapshotValue.TestNodePerExecution.toString(), this.testnodePerExecution+ "");
    status.put( SnapshotValue.TestCaseSnapshotSM.toString(), getTestcasesEntries());
    return status;
  }
  
  /**
   * Expects every numeric key that toHashMap writes: a missing key gives null, and the parse call
   * then throws, uncaught here. Only the testcase entry tolerates bad data, by falling back to an
   * empty map.
   */
  public static NodeSnapshot createStatus(HashMap<String , String > status ){
    NodeSnapshot snap = new NodeSnapshot();
    snap.totalSuccs = Integer.parseInt(status.get(SnapshotValue.Success.toString()));
    snap.totalFails = Integer.parseInt(status.get(SnapshotValue.Failures.toString()));
    snap.totalUsers = Integer.parseInt(status.get(SnapshotValue.LiveUsers.toString()));
    snap.totalKBytes = Double.parseDouble(status.get(SnapshotValue.KBytes.toString()));
    snap.totalHits = Integer.parseInt(status.get(SnapshotValue.Hits.toString()));
    snap.totalSucessDuration = Integer.parseInt(status.get(SnapshotValue.SuccessDuration.toString()));
    snap.node = status.get(SnapshotValue.Node.toString());
    snap.testnodePerExecution = Integer.parseInt(status.get(SnapshotValue.TestNodePerExecution.toString()));
    snap.testcasesEntries = getTestcasesEntries(status.get(SnapshotValue.TestCaseSnapshotSM.toString()));
    return snap;
  }
}
