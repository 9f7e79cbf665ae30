package com.test;

import android.os.Bundle;

import javax.microedition.Microedition;

public class Main extends Microedition {
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setMidletClass("com.test.game");
  }
}
