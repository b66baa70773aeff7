package com.bradatro.musicapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bradatro.musicapp";
  public static final String BUILD_TYPE = "release";
  public static final String PUBLIC_BASE_URL = "https://music-server.example";
  public static final String LAN_BASE_URL = "http://lan-server.example:6300";
  public static final String UPDATE_MANIFEST_URL = "https://music-server.example/static/apk/mso_music_update.json";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "2.8.7";
}
