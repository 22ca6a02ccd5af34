/*
 * Holds one public static final int constant for each raw resource: firebase_common_keep, the pack
 * icon, and seventy-five numbered stickers from spirit_0 to spirit_74. MainActivity's copy handler
 * reads these constants through reflection. It keeps every int field, opens the resource with the
 * field's value, and writes it to a file named after the field.
 */
package com.galderia.stickers;

public final class R$raw {
  /**
   * This is an int field like the stickers, so the copy handler also copies it, and since its name
   * is not the pack icon's it gets a ".gif" extension.
   */
  public static final int firebase_common_keep=2131820544;
  
  /**
   * This is the only resource the copy handler names with ".png", because the handler matches on
   * this name; the refresh handler builds the pack icon URI from the same name.
   */
  public static final int gboard_sticker_pack_icon=2131820545;
  
  /**
   * The fields are sorted by name as text, so spirit_1 is followed by spirit_10 rather than
   * spirit_2, and the values rise by one in that order. onResume looks stickers up by name, so
   * this order does not affect which sticker sits at which index.
   */
  public static final int spirit_0=2131820546;
  
  public static final int spirit_1=2131820547;
  
  public static final int spirit_10=2131820548;
  
  public static final int spirit_11=2131820549;
  
  public static final int spirit_12=2131820550;
  
  public static final int spirit_13=2131820551;
  
  public static final int spirit_14=2131820552;
  
  public static final int spirit_15=2131820553;
  
  public static final int spirit_16=2131820554;
  
  public static final int spirit_17=2131820555;
  
  public static final int spirit_18=2131820556;
  
  public static final int spirit_19=2131820557;
  
  public static final int spirit_2=2131820558;
  
  public static final int spirit_20=2131820559;
  
  public static final int spirit_21=2131820560;
  
  public static final int spirit_22=2131820561;
  
  public static final int spirit_23=2131820562;
  
  public static final int spirit_24=2131820563;
  
  public static final int spirit_25=2131820564;
  
  public static final int spirit_26=2131820565;
  
  public static final int spirit_27=2131820566;
  
  public static final int spirit_28=2131820567;
  
  public static final int spirit_29=2131820568;
  
  public static final int spirit_3=2131820569;
  
  public static final int spirit_30=2131820570;
  
  public static final int spirit_31=2131820571;
  
  public static final int spirit_32=2131820572;
  
  public static final int spirit_33=2131820573;
  
  public static final int spirit_34=2131820574;
  
  public static final int spirit_35=2131820575;
  
  public static final int spirit_36=2131820576;
  
  public static final int spirit_37=2131820577;
  
  public static final int spirit_38=2131820578;
  
  public static final int spirit_39=2131820579;
  
  public static final int spirit_4=2131820580;
  
  public static final int spirit_40=2131820581;
  
  public static final int spirit_41=2131820582;
  
  public static final int spirit_42=2131820583;
  
  public static final int spirit_43=2131820584;
  
  public static final int spirit_44=2131820585;
  
  public static final int spirit_45=2131820586;
  
  public static final int spirit_46=2131820587;
  
  public static final int spirit_47=2131820588;
  
  public static final int spirit_48=2131820589;
  
  public static final int spirit_49=2131820590;
  
  public static final int spirit_5=2131820591;
  
  public static final int spirit_50=2131820592;
  
  public static final int spirit_51=2131820593;
  
  public static final int spirit_52=2131820594;
  
  public static final int spirit_53=2131820595;
  
  public static final int spirit_54=2131820596;
  
  public static final int spirit_55=2131820597;
  
  public static final int spirit_56=2131820598;
  
  public static final int spirit_57=2131820599;
  
  public static final int spirit_58=2131820600;
  
  public static final int spirit_59=2131820601;
  
  public static final int spirit_6=2131820602;
  
  public static final int spirit_60=2131820603;
  
  public static final int spirit_61=2131820604;
  
  public static final int spirit_62=2131820605;
  
  public static final int spirit_63=2131820606;
  
  public static final int spirit_64=2131820607;
  
  public static final int spirit_65=2131820608;
  
  public static final int spirit_66=2131820609;
  
  public static final int spirit_67=2131820610;
  
  public static final int spirit_68=2131820611;
  
  public static final int spirit_69=2131820612;
  
  public static final int spirit_7=2131820613;
  
  public static final int spirit_70=2131820614;
  
  public static final int spirit_71=2131820615;
  
  public static final int spirit_72=2131820616;
  
  public static final int spirit_73=2131820617;
  
  public static final int spirit_74=2131820618;
  
  public static final int spirit_8=2131820619;
  
  public static final int spirit_9=2131820620;

  /**
   * The private constructor means no instances are made; the copy handler reads the values through
   * getInt(null), which needs no instance.
   */
  private R$raw() {}
}
