package com.bradatro.musicapp;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;
  }

  public static final class drawable {
    private drawable() {}

    public static int fondoinicio = 0x7f0800d5;

    public static int ic_launcher_background = 0x7f0800e0;

    public static int ic_launcher_foreground = 0x7f0800e1;

    public static int music_logo = 0x7f08012e;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_bg = 0x7f060067;

    public static int ic_launcher_fg_play = 0x7f060068;

    public static int ic_launcher_fg_ring = 0x7f060069;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f140000;

    public static int network_security_config = 0x7f140001;
  }

  public static final class style {
    private style() {}

    public static int Theme_BradaTroMusic = 0x7f12029c;
  }
}
