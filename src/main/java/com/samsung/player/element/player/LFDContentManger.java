/*
 * Process-wide singleton holding one string argument; getInstance creates the instance lazily
 * under a lock so that concurrent first calls share one instance, while the getter and setter are
 * not synchronized.
 */
package com.samsung.player.element.player;

public class LFDContentManger {

  private static LFDContentManger instance = null;
  private String lfdContentArg;
  private static final Object GET_INSTANCE_LOCK = new Object();

  private LFDContentManger() {
  }

  public static LFDContentManger getInstance() {
    synchronized (GET_INSTANCE_LOCK) {
      if (instance == null) {
        instance = new LFDContentManger();
      }
      return instance;
    }
  }

  public String getLfdContentArg() {
    return lfdContentArg;
  }

  public void setLfdContentArg(String lfdContentArg) {
    this.lfdContentArg = lfdContentArg;
  }

}
