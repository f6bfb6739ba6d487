package com.jp.tyzd.google.resources;

public final class R {
  public static final class color {
    public static final int jallenia_alpha_1=0x7f04008f;
    public static final int jallenia_black=0x7f040090;
    public static final int jallenia_colorAccent=0x7f040091;
    public static final int jallenia_colorPrimary=0x7f040092;
    public static final int jallenia_colorPrimaryDark=0x7f040093;
    public static final int jallenia_dialog_btn_cancel=0x7f040094;
    public static final int jallenia_lineColor=0x7f040095;
    public static final int jallenia_positiveTvColor=0x7f040096;
    public static final int jallenia_white=0x7f040097;
    public static final int jallenia_windowBackgroundColor=0x7f040098;
  }
  public static final class drawable {
    public static final int jallenia_selector_dialog_bg=0x7f0600ad;
    public static final int jallenia_shape_dialog_bg=0x7f0600ae;
    public static final int jallenia_tabNormal=0x7f0600af;
    public static final int jallenia_tabSelected=0x7f0600b0;
  }
  public static final class id {
    public static final int jallenia_tvAlertDialogMessage=0x7f0700f4;
    public static final int jallenia_tv_dialog_negative=0x7f0700f5;
    public static final int jallenia_tv_dialog_positive=0x7f0700f6;
    public static final int jallenia_tv_dialog_title=0x7f0700f7;
    public static final int jallenia_view_deliver=0x7f0700f8;
  }
  public static final class layout {
    public static final int jallenia_dialog_custom=0x7f09004d;
  }
  public static final class mipmap {
    public static final int ic_launcher=0x7f0a0000;
    public static final int ic_launcher_background=0x7f0a0001;
    public static final int ic_launcher_foreground=0x7f0a0002;
    public static final int ic_launcher_round=0x7f0a0003;
  }
  public static final class style {
    public static final int text_middle_black=0x7f0d0177;
    public static final int jallenia_MyDialog=0x7f0d0180;
    public static final int jallenia_text=0x7f0d0181;
    public static final int jallenia_text_middle=0x7f0d0182;
    public static final int jallenia_wrap_wrap=0x7f0d0183;
  }
  public static final class xml {
    public static final int jallenia_file_paths=0x7f0f0001;
  }
  public R() {}
}
