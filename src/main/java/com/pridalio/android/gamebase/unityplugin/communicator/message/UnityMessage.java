package com.pridalio.android.gamebase.unityplugin.communicator.message;

/**
 * A message from Unity: {"scheme":"gamebase://...","jsonData":"<JSON text>"}.
 */
public class UnityMessage {
    public String scheme;
    public String jsonData;
}
