package com.teltario.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static tables keyed by model-name strings: edition checks, display names, categories and bundled
 * icon file names. Most checks are substring tests whose order decides the result.
 */
public class ASProductDatabase {
   /**
    * Created eagerly at class load. The class has no instance fields, so the shared instance
    * carries no state between calls.
    */
   private static ASProductDatabase sInstance = new ASProductDatabase();
   private static final String[] gtModels = new String[]{"GT-AX6000", "GT-AX11000_Pro"};
   private static final String[] gundamModels = new String[]{"RT-AX86U", "RT-AX82U", "DSL-AX82U", "GT-AX11000", "RT-AX88U"};
   /**
    * Every entry here is also in gundamModels. For these three models, the segment or innerVersion
    * decides between the two editions.
    */
   private static final String[] yaibaModels = new String[]{"RT-AX86U", "RT-AX82U", "DSL-AX82U"};
   private static final String[] txModels = new String[]{"TX-AX6000"};
   private static final String[] level5Models = new String[]{"RT-AX55", "RT-AX56U_V2", "RT-AX68U", "ZenWiFi_CT8", "ZenWiFi_XD4", "ZenWiFi_XT8"};
   private static final String[] xt9Models = new String[]{"ZenWiFi_XT9"};
   public static final String[] xd4Models = new String[]{"ZenWiFi_XD4S", "ZenWiFi_XD5", "ZenWiFi_XD4_Pro"};
   public static final String[] bm68Models = new String[]{"GT6", "ExpertWiFi_BM68", "ExpertWiFi_EBM68"};
   public static final String[] outdoorModels = new String[]{"ZenWiFi_BD4_Outdoor", "ZenWiFi_BD5_Outdoor"};
   public static final String[] axModels = new String[]{"RT-AX55", "RT-AX57", "RT-AX58U", "RT-AX58U_V2", "RT-AX59U", "RT-AX82U", "RT-AX86U", "RT-AX86U_Pro", "RT-AX86S", "RT-AX92U", "RT-AX1800U", "RT-AX3000", "RT-AX3000_V2", "RT-AX5400", "GT-AX6000", "GT-AX11000", "GT-AX11000_Pro", "GT-BE98", "TUF-AX3000", "TUF-AX4200", "TUF-AX5400", "TUF-AX6000"};
   /**
    * Every entry here also appears in axModels.
    */
   public static final String[] highEndAxModels = new String[]{"RT-AX57", "RT-AX58U", "RT-AX58U_V2", "RT-AX59U", "RT-AX86U_Pro", "RT-AX1800U", "RT-AX3000", "RT-AX3000_V2", "RT-AX5400", "GT-AX6000", "GT-AX11000_Pro", "GT-BE98", "TUF-AX4200", "TUF-AX6000"};
   public static final String[] dslModels = new String[]{"DSL-N55U_A1", "DSL-N55U_B1", "DSL-AC88U", "DSL-AC88U-B", "DSL-AC3100", "DSL-AC87VG", "DSL-AC68VG", "DSL-N10_B1", "DSL_N12U_B1", "DSL-N10S_B", "DSL-N10S", "DSL-N12E", "DSL-N12U", "DSL-N11", "DSL-N10E", "DSL-X11", "DSL-N13", "DSL-N10", "DSL-G31", "DSL-N10B", "DSL-N12U B1", "DSL-N12E B1", "DSL-N12U", "DSL-N12HP", "DSL-AC88U-B"};
   /**
    * Compared exactly and case-sensitively by isIpv6Service.
    */
   public static final String[] ipv6ServiceTypes = new String[]{"v6plus", "ocnvc", "dslite", "v6opt"};

   /**
    * Private so getInstance is the only way to obtain an instance.
    */
   private ASProductDatabase() {
   }

   public static boolean isBandBVariant(String model) {
      if (model == null) {
         return false;
      } else if (!model.contains("_BE") && !model.contains("-BE") && !model.contains(" BE")) {
         // The _BE/-BE/ BE test above already covers names like RT-BE88U. This looser _B test
         // applies only to ZenWiFi and ExpertWiFi names, e.g. ZenWiFi_BD4 or ZenWiFi_BQ16. All
         // comparisons are case-sensitive apart from the ZenWiFi brand check.
         if (isZenWiFi(model) && (model.contains("_B") || model.contains("-B") || model.contains(" B"))) {
            return true;
         } else if (isExpertWiFi(model) && (model.contains("_B") || model.contains("-B") || model.contains(" B"))) {
            return true;
         } else {
            // These two names carry no BE marker, so they are listed by exact, case-sensitive
            // comparison.
            return model.equals("TUF-3600") || model.equals("TUF-6500");
         }
      } else {
         return true;
      }
   }

   public static boolean isZenWiFi(String model) {
      if (model == null) {
         return false;
      } else {
         String str = model.toUpperCase();
         // The name is upper-cased, so "zenwifi_xt8" also matches. The second literal is the
         // Chinese brand string used in getDisplayName.
         return str.contains("ZENWIFI") || str.contains("灵耀");
      }
   }

   public static boolean isFirmwareFixed(String model, String firmware) {
      if (model == null) {
         return false;
      } else if (firmware == null) {
         return false;
      } else {
         // A model appears once per fixed build, e.g. RT-AX58U three times. Returns false for null
         // inputs or when no pair matches.
         ArrayList<String> arrayModels = new ArrayList();
         ArrayList<String> arrayFirmware = new ArrayList();
         arrayModels.add("RT-AX56U");
         arrayFirmware.add("384_7764");
         arrayModels.add("RT-AX56U");
         arrayFirmware.add("384_8253");
         arrayModels.add("RT-AX58U");
         arrayFirmware.add("384_7975");
         arrayModels.add("RT-AX3000");
         arrayFirmware.add("384_7975");
         arrayModels.add("TUF-AX3000");
         arrayFirmware.add("384_7975");
         arrayModels.add("RT-AX58U");
         arrayFirmware.add("384_8563");
         arrayModels.add("RT-AX3000");
         arrayFirmware.add("384_8563");
         arrayModels.add("TUF-AX3000");
         arrayFirmware.add("384_8563");
         arrayModels.add("RT-AX58U");
         arrayFirmware.add("384_9505");
         arrayModels.add("RT-AX3000");
         arrayFirmware.add("384_9505");
         arrayModels.add("TUF-AX3000");
         arrayFirmware.add("384_9505");

         // arrayModels and arrayFirmware are parallel: index i pairs one model with one build
         // marker, so both lists must always be appended together. The model match is
         // case-insensitive. The firmware match is a substring test, so any firmware string
         // containing "384_7975" matches that entry.
         for(int i = 0; i < arrayModels.size(); ++i) {
            String m = arrayModels.get(i);
            String f = arrayFirmware.get(i);
            if (model.equalsIgnoreCase(m) && firmware.contains(f)) {
               return true;
            }
         }

         return false;
      }
   }

   public static String getIcpLicense(String packageName) {
      if (packageName != null && !packageName.isEmpty()) {
         if (packageName.equalsIgnoreCase("com.teltario.aihome")) {
            return "沪ICP备11025349号-12A";
         } else {
            return packageName.equalsIgnoreCase("com.teltario.expertrouter") ? "沪ICP备11025349号-28A" : "";
         }
      } else {
         return "";
      }
   }

   public static String[] getColorVariants(String mainModelName) {
      // The first element is always the main model itself. The set of main models is the same six
      // as level5Models. Unlisted models return null, and mainModelName must not be null. The
      // suffixed names match the _white/_black/_light keys getIconFileName handles.
      return mainModelName.equalsIgnoreCase("RT-AX55") ? new String[]{"RT-AX55", "RT-AX55_white"} : (mainModelName.equalsIgnoreCase("RT-AX56U_V2") ? new String[]{"RT-AX56U_V2", "RT-AX56U_V2_white"} : (mainModelName.equalsIgnoreCase("RT-AX68U") ? new String[]{"RT-AX68U", "RT-AX68U_white"} : (mainModelName.equalsIgnoreCase("ZenWiFi_CT8") ? new String[]{"ZenWiFi_CT8", "ZenWiFi_CT8_black"} : (mainModelName.equalsIgnoreCase("ZenWiFi_XD4") ? new String[]{"ZenWiFi_XD4", "ZenWiFi_XD4_black", "ZenWiFi_XD4_light"} : (mainModelName.equalsIgnoreCase("ZenWiFi_XT8") ? new String[]{"ZenWiFi_XT8", "ZenWiFi_XT8_black"} : null)))));
   }

   public static String getProductCategory(String model) {
      if (model == null) {
         return "";
      } else {
         // Order matters because the tests are substring checks. Any name containing "RT-", "TUF"
         // or "CT-" is "Router" before anything else is tried, so PRT-BE5000 is a Router. "GT"
         // also catches GS7 and GT6. DSL-AX82U becomes "DSL", MAP-AC2200 "HIVE", and unknown names
         // default to "Router". null gives "".
         return !model.contains("RT-") && !model.contains("TUF") && !model.contains("CT-") ? (model.contains("ZenWiFi") ? "ZenWiFi" : (model.contains("ExpertWiFi") ? "ExpertWiFi" : (model.contains("BRT-") ? "BRT" : (!model.contains("GT") && !model.contains("GX") && !model.contains("GS") ? (!model.contains("HIVE") && !model.contains("Hive") && !model.contains("MAP-") && !model.contains("Lyra") && !model.contains("LYRA") && !model.contains("VOICE") && !model.contains("VRZ") && !model.contains("VZW") ? (!model.contains("BLUE_CAVE") && !model.contains("BLUECAVE") ? (model.contains("DSL-") ? "DSL" : (model.contains("CM-") ? "Cable Modem" : (model.contains("RP-") ? "Repeater" : (model.contains("PL-") ? "PLC" : (model.contains("WMP-") ? "WMP" : (model.contains("4G-") ? "4G" : (model.contains("5G-") ? "5G" : "Router"))))))) : "BLUECAVE") : "HIVE") : "GT")))) : "Router";
      }
   }

   public static ASProductDatabase getInstance() {
      return sInstance;
   }

   public static int getMeshNodeType(String model) {
      if (model == null) {
         return 0;
      } else if (!model.equalsIgnoreCase("Lyra_Mini") && !model.equalsIgnoreCase("LyraMini") && !model.equalsIgnoreCase("MAP-AC1300")) {
         if (!model.equalsIgnoreCase("Lyra") && !model.equalsIgnoreCase("MAP-AC2200")) {
            if (!model.equalsIgnoreCase("Lyra_Trio") && !model.equalsIgnoreCase("MAP-AC1750") && !model.equalsIgnoreCase("LyraTrio") && !model.equalsIgnoreCase("Lyra Trio")) {
               // Return codes: 1 Lyra Mini names, 2 Lyra and MAP-AC2200, 3 Trio names, 4 voice
               // names, 0 null. Any other model also returns 2. All comparisons are exact and
               // case-insensitive.
               return model.equalsIgnoreCase("LYRA_VOICE") || model.equalsIgnoreCase("MAP-AC2200V") || model.equalsIgnoreCase("VOICE_MINI") || model.equalsIgnoreCase("MAP-AC1300V") ? 4 : 2;
            } else {
               return 3;
            }
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }

   /**
    * Alternate model IDs map to their ZenWiFi or Lyra names, compared case-insensitively.
    * Unmatched input comes back unchanged with its original casing, and null gives "". Outputs
    * such as ZenWiFi_XT8 are the keys getIconFileName and getDisplayName test for.
    */
   public static String normalizeModelName(String model) {
      if (model == null) {
         return "";
      } else if (model.equalsIgnoreCase("RT-AC95U")) {
         return "ZenWiFi_CT8";
      } else if (model.equalsIgnoreCase("RT-AX95Q")) {
         return "ZenWiFi_XT8";
      } else if (model.equalsIgnoreCase("XT8PRO")) {
         return "ZenWiFi_XT9";
      } else if (model.equalsIgnoreCase("XT12")) {
         return "ZenWiFi_Pro_XT12";
      } else if (model.equalsIgnoreCase("RT-AXE95Q")) {
         return "ZenWiFi_ET8";
      } else if (model.equalsIgnoreCase("ET8PRO")) {
         return "ZenWiFi_ET9";
      } else if (model.equalsIgnoreCase("ET12")) {
         return "ZenWiFi_Pro_ET12";
      } else if (model.equalsIgnoreCase("RT-AX56_XD4")) {
         return "ZenWiFi_XD4";
      } else if (model.equalsIgnoreCase("RT-AX56_XD4S")) {
         return "ZenWiFi_XD4S";
      } else if (!model.equalsIgnoreCase("ZenWiFi XD5") && !model.equalsIgnoreCase("ZenWiFi CV4")) {
         if (model.equalsIgnoreCase("RT-AX82_XD6")) {
            return "ZenWiFi_XD6";
         } else if (model.equalsIgnoreCase("RT-AX82_XD6S")) {
            return "ZenWiFi_XD6S";
         } else if (model.equalsIgnoreCase("PL-AX56_XP4")) {
            return "ZenWiFi_XP4";
         } else if (model.equalsIgnoreCase("RT-AC59_CD6R")) {
            return "ZenWiFi_CD6R";
         } else if (model.equalsIgnoreCase("RT-AC59_CD6N")) {
            return "ZenWiFi_CD6N";
         } else if (model.equalsIgnoreCase("MAP-AC1300")) {
            return "Lyra_Mini";
         } else if (model.equalsIgnoreCase("MAP-AC1750")) {
            return "Lyra_Trio";
         } else if (model.equalsIgnoreCase("MAP-AC2200")) {
            return "Lyra";
         } else {
            return model.equalsIgnoreCase("MAP-AC2200V") ? "LYRA_VOICE" : model;
         }
      } else {
         return model;
      }
   }

   public static String getDisplayName(String mainModelName, String macLastSegment) {
      if (mainModelName == null) {
         return "";
      } else {
         // Read once per call; every branch below depends on it. The model comparisons in this
         // chain use the raw underscore form, before the replacement further down.
         boolean isCnVersion = AiHomeEngine.getInstance().isCnVersion;
         if (mainModelName.equalsIgnoreCase("ZenWiFi_BN12X") && isCnVersion) {
            return "灵耀魔方 Pro Max";
         } else if (mainModelName.equalsIgnoreCase("GT-BN96X") && isCnVersion) {
            return "ROG 八爪鱼8";
         } else if (mainModelName.equalsIgnoreCase("PRT-BE5000") && isCnVersion) {
            return "创梦 WiFi7 路由器";
         } else if (mainModelName.equalsIgnoreCase("TUF-AX3000_V2") && isCnVersion) {
            return "TUF GAMING 小旋风";
         } else if (mainModelName.equalsIgnoreCase("TUF-AX4200Q") && isCnVersion) {
            return "TUF GAMING 小旋风 Pro";
         } else if (mainModelName.equalsIgnoreCase("TUF-BE3600") && isCnVersion) {
            return "TUF GAMING 小旋风 WiFi7";
         } else if (mainModelName.equalsIgnoreCase("TUF_3600") && isCnVersion) {
            return "TUF GAMING 小旋风 WiFi7";
         } else if (mainModelName.equalsIgnoreCase("TUF_3600_V2") && isCnVersion) {
            return "TUF GAMING 小旋风 V2 WiFi7";
         } else if (mainModelName.equalsIgnoreCase("TUF-BE6500") && isCnVersion) {
            return "TUF GAMING 小旋风 Pro WiFi7";
         } else if (mainModelName.equalsIgnoreCase("TUF_6500") && isCnVersion) {
            return "TUF GAMING 小旋风 Pro WiFi7";
         } else if (mainModelName.equalsIgnoreCase("GT6") && isCnVersion) {
            return "ROG魔方 • 幻";
         } else if (mainModelName.equalsIgnoreCase("TX-AX6000") && isCnVersion) {
            return "天选游戏路由";
         } else if (mainModelName.equalsIgnoreCase("GT-BE96") && isCnVersion) {
            return "ROG 八爪鱼7";
         } else if (mainModelName.equalsIgnoreCase("GT-BE96_AI") && isCnVersion) {
            return "ROG 八爪鱼7 AI";
         } else if (mainModelName.equalsIgnoreCase("RT-AX57M") && isCnVersion) {
            // macLastSegment is compared as an exact string, so "5" matches but "05" does not. A
            // null segment selects the default name.
            if (macLastSegment != null && macLastSegment.equalsIgnoreCase("5")) {
               return "RT-AX57 青春版";
            } else {
               return "RT-AX57 热血版";
            }
         } else if (mainModelName.equalsIgnoreCase("RT-BE57") && isCnVersion) {
            if (macLastSegment != null && macLastSegment.equalsIgnoreCase("11")) {
               return "天选游戏路由2";
            } else {
               return macLastSegment != null && macLastSegment.equalsIgnoreCase("12") ? "天选游戏路由2 初音未来版" : "RT-BE57";
            }
         } else if (mainModelName.equalsIgnoreCase("TX-BE5000") && isCnVersion) {
            if (macLastSegment != null) {
               macLastSegment.equalsIgnoreCase("11");
            }
            return "天选游戏路由2 Pro";
         } else if (mainModelName.equalsIgnoreCase("GS7") && isCnVersion) {
            if (macLastSegment != null && macLastSegment.equalsIgnoreCase("17")) {
               return "ROG 魔盒 透视版";
            } else {
               return macLastSegment != null && macLastSegment.equalsIgnoreCase("18") ? "ROG 魔盒 初音未来版" : "ROG 魔盒";
            }
         } else if (mainModelName.equalsIgnoreCase("GS7_Pro") && isCnVersion) {
            return "ROG 魔盒 Pro";
         } else if (mainModelName.equalsIgnoreCase("GS7_Pro_Max") && isCnVersion) {
            return "ROG 魔盒 Pro Max";
         } else if (mainModelName.equalsIgnoreCase("RP-BE58") && isCnVersion) {
            return "小飞侠组网超人 WiFi7";
         } else if (mainModelName.equalsIgnoreCase("GS-BE7200X") && isCnVersion) {
            return "ROG 魔盒 X";
         } else if (mainModelName.equalsIgnoreCase("GS7_Air") && isCnVersion) {
            return "ROG 魔盒 Air";
         } else {
            // Outside the mapped names, underscores become spaces, e.g. RT-AX86U_Pro gives
            // "RT-AX86U Pro". The ZenWiFi comparisons below therefore use the spaced form.
            // contains("ZenWiFi") is case-sensitive, so an all-caps name skips them.
            String displayName = mainModelName.replace("_", " ");
            if (displayName.contains("ZenWiFi")) {
               if (displayName.equalsIgnoreCase("ZenWiFi CT8")) {
                  if (isCnVersion) {
                     return "灵耀AC3000";
                  } else {
                     return "ZenWiFi AC";
                  }
               } else if (displayName.equalsIgnoreCase("ZenWiFi XT8")) {
                  if (isCnVersion) {
                     return "灵耀AX6600";
                  } else {
                     return "ZenWiFi AX";
                  }
               } else if (displayName.equalsIgnoreCase("ZenWiFi XT9")) {
                  if (isCnVersion) {
                     return "灵耀AX7800";
                  } else {
                     return "ZenWiFi XT9";
                  }
               } else if (displayName.equalsIgnoreCase("ZenWiFi XD4")) {
                  if (isCnVersion) {
                     return "灵耀AX魔方";
                  } else {
                     return "ZenWiFi AX Mini";
                  }
               } else if (displayName.equalsIgnoreCase("ZenWiFi XD4 Pro")) {
                  if (isCnVersion) {
                     return "灵耀AX魔方Pro";
                  } else {
                     return "ZenWiFi XD4 Pro";
                  }
               } else if (!displayName.equalsIgnoreCase("ZenWiFi CD6 R") && !displayName.equalsIgnoreCase("ZenWiFi CD6R")) {
                  if (!displayName.equalsIgnoreCase("ZenWiFi CD6 N") && !displayName.equalsIgnoreCase("ZenWiFi CD6N")) {
                     if (!displayName.equalsIgnoreCase("ZenWiFi XP4") && !displayName.equalsIgnoreCase("ZenWiFi XP4 R") && !displayName.equalsIgnoreCase("ZenWiFi XP4 N")) {
                        if (displayName.equalsIgnoreCase("ZenWiFi CV4")) {
                           return "ZenWiFi Voice";
                        } else if (displayName.equalsIgnoreCase("ZenWiFi XD6")) {
                           if (isCnVersion) {
                              return "灵耀AX5400";
                           }

                           displayName = "ZenWiFi XD6";
                        } else if (displayName.equalsIgnoreCase("ZenWiFi Pro ET12")) {
                           if (isCnVersion) {
                              return "灵耀Pro ET12";
                           }

                           displayName = "ZenWiFi Pro ET12";
                        } else if (displayName.equalsIgnoreCase("ZenWiFi Pro XT12")) {
                           if (isCnVersion) {
                              return "灵耀Pro AX11000";
                           }

                           displayName = "ZenWiFi Pro XT12";
                        } else if (displayName.equalsIgnoreCase("ZenWiFi BD4")) {
                           if (isCnVersion) {
                              return "灵耀魔方 WiFi7 BE3600";
                           }

                           displayName = "ZenWiFi BD4";
                        } else if (displayName.equalsIgnoreCase("ZenWiFi BT8P")) {
                           if (isCnVersion) {
                              return "灵耀魔方Pro WiFi7 BE9400";
                           }

                           displayName = "ZenWiFi BT8P";
                        } else if (displayName.equalsIgnoreCase("ZenWiFi BD4 Outdoor")) {
                           if (isCnVersion) {
                              return "灵耀魔方 无界";
                           }

                           displayName = "ZenWiFi BD4 Outdoor";
                        }

                        // Each matched model above already returned when isCnVersion is true, so
                        // this replacement only rewrites unmatched ZenWiFi names. "ZenWiFi " with
                        // its space is replaced first, so ZenWiFi XD5 gives the brand string
                        // followed directly by XD5. The second replace covers a bare "ZenWiFi"
                        // with no following space.
                        if (isCnVersion) {
                           displayName = displayName.replace("ZenWiFi ", "灵耀");
                           displayName = displayName.replace("ZenWiFi", "灵耀");
                        }

                        return displayName;
                     } else if (isCnVersion) {
                        return "灵耀AX XP4";
                     } else {
                        return "ZenWiFi AX Hybrid";
                     }
                  } else if (isCnVersion) {
                     return "灵耀AC魔方";
                  } else {
                     return "ZenWiFi AC Mini";
                  }
               } else if (isCnVersion) {
                  return "灵耀AC魔方";
               } else {
                  return "ZenWiFi AC Mini";
               }
            } else {
               return displayName;
            }
         }
      }
   }

   public static boolean isWifi6Model(String model) {
      if (model == null) {
         return false;
      } else if (!model.contains("_AX") && !model.contains("-AX") && !model.contains(" AX")) {
         // ZenWiFi names count as Wi-Fi 6 when the series letter after a separator is X or E, e.g.
         // ZenWiFi_XT8 or ZenWiFi_ET8. For ExpertWiFi only E counts, e.g. ExpertWiFi_EBM68. The
         // -AX test above is case-sensitive.
         if (isZenWiFi(model) && (model.contains("_X") || model.contains("-X") || model.contains(" X") || model.contains("_E") || model.contains("-E") || model.contains(" E"))) {
            return true;
         } else if (isExpertWiFi(model) && (model.contains("_E") || model.contains("-E") || model.contains(" E"))) {
            return true;
         } else {
            // GT6 has no AX marker in its name, so it is matched exactly.
            return model.equals("GT6");
         }
      } else {
         return true;
      }
   }

   public static boolean isBq16Pro(String model) {
      // Exact, case-sensitive comparison; model must not be null.
      return model.equals("ZenWiFi_BQ16_Pro") || model.equals("ZenWiFi_BE30000");
   }

   public static boolean isBq16(String model) {
      return model.equals("ZenWiFi_BQ16");
   }

   /**
    * The host is lower-cased before the substring test, so mixed-case input still matches. null or
    * empty returns false.
    */
   public static boolean isChinaDdnsHost(String ddns) {
      return ddns != null && !ddns.isEmpty() ? ddns.toLowerCase().contains("asuscomm.cn") : false;
   }

   public static boolean isYaibaEdition(String mainModelName, String macLastSegment) {
      // List membership is exact and case-sensitive. macLastSegment is read only for listed
      // models, where it must not be null. A listed model with segment "2" is a Yaiba edition.
      return Arrays.asList(yaibaModels).contains(mainModelName) ? macLastSegment.equals("2") : false;
   }

   public static boolean isEvaEdition(String mainModelName, String macLastSegment) {
      // Same pattern as isYaibaEdition, with gtModels and segment "3".
      return Arrays.asList(gtModels).contains(mainModelName) ? macLastSegment.equals("3") : false;
   }

   public static boolean isExpertWiFi(String model) {
      if (model == null) {
         return false;
      } else {
         // Case-sensitive, unlike isZenWiFi: "EXPERTWIFI_EBM68" returns false.
         return !model.contains("ExpertWiFi") ? false : true;
      }
   }

   public static boolean isGundamEdition(String mainModelName, String innerVersion, String macLastSegment) {
      // Exact, case-sensitive membership. For listed models innerVersion must not be null, and
      // macLastSegment must not be null when innerVersion lacks "GD".
      if (Arrays.asList(gundamModels).contains(mainModelName)) {
         if (innerVersion.contains("GD")) {
            return true;
         } else {
            return macLastSegment.equals("1");
         }
      } else {
         return false;
      }
   }

   public static boolean isIpv6Service(String typeStr) {
      // Exact, case-sensitive membership; null returns false because the array holds no null.
      return Arrays.asList(ipv6ServiceTypes).contains(typeStr);
   }

   public static boolean isBq16Family(String productId) {
      return isBq16Pro(productId) ? true : isBq16(productId);
   }

   public static boolean isLevel5Model(ASDevice device, String mainModelName) {
      // Devices below level 5 never qualify, whatever the model. device must not be null.
      if (device.level < 5) {
         return false;
      } else {
         return Arrays.asList(level5Models).contains(mainModelName);
      }
   }

   public static boolean isTxEdition(String mainModelName, String productIdSuffix) {
      // Same pattern, with txModels and suffix "8". productIdSuffix is read only for listed
      // models.
      return Arrays.asList(txModels).contains(mainModelName) ? productIdSuffix.equals("8") : false;
   }

   /**
    * Loads "productIcons/" + fileName from the app's assets. Returns null for a null or empty
    * name, a missing AssetManager, or any failure while opening or decoding.
    */
   public Bitmap loadIconFromAssets(Context context, String fileName) {
      if (fileName == null) {
         return null;
      } else if (fileName.length() == 0) {
         return null;
      } else {
         AssetManager assets = context.getAssets();
         if (assets == null) {
            return null;
         } else {
            InputStream inputStream = null;

            try {
               inputStream = assets.open("productIcons/" + fileName);
               // decodeStream returns null when the data cannot be decoded, so a null result is
               // possible without an exception.
               Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
               return bitmap;
            } catch (Exception e) {
               ASLog.debugWithThrowable("AiHome", "ASProductDatabase loadProductImageFromAssets exception", e);
               return null;
            } finally {
               // The bitmap is fully decoded before this runs, so a failure while closing is
               // ignored and does not change the result.
               if (inputStream != null) {
                  try {
                     inputStream.close();
                  } catch (Exception ignored) {
                  }
               }
            }
         }
      }
   }

   public String getIconFileName(String model, String innerVersion, String productID) {
      // This check runs before the edition block below, so a Gundam match wins over the Yaiba and
      // EVA icons. productID is passed as isGundamEdition's macLastSegment argument, so productID
      // "1" or an innerVersion containing "GD" selects Gundam for any listed model. The model must
      // then be an exact, case-sensitive gundamModels entry.
      if (isGundamEdition(model, innerVersion, productID)) {
         // DSL-AX82U also contains "AX82U", so it gets the RT-AX82U Gundam artwork. Any listed
         // model that matches none of the three substrings, in practice RT-AX88U, falls to the
         // RT-AX88U file.
         if (model.contains("AX82U")) {
            return "amazonaws_RT-AX82U_Gundam.png";
         } else if (model.contains("AX86U")) {
            return "amazonaws_RT-AX86U_Gundam.png";
         } else {
            return model.contains("AX11000") ? "amazonaws_GT-AX11000_GUNDAM.png" : "amazonaws_RT-AX88U_GUNDAM.png";
         }
      }

      // Edition-specific icons; editions without a match fall through to the model lookup below
      if (!productID.isEmpty()) {
         // productID "2" is not checked against yaibaModels here, so any model with that suffix
         // gets a Yaiba icon. Only names containing "AX82U" get the AX82U artwork; every other
         // model gets the AX86U file.
         if (productID.equals("2")) {
            if (model.contains("AX82U")) {
               return "amazonaws_RT-AX82U_YAIBA.png";
            } else {
               return "amazonaws_RT-AX86U_YAIBA.png";
            }
         } else if (productID.equals("3")) {
            // As with "2", productID "3" does not consult gtModels. Names containing "AX6000" get
            // that artwork and every other model gets the GT-AX11000_Pro EVA file.
            if (model.contains("AX6000")) {
               return "amazonaws_GT-AX6000_EVA.png";
            } else {
               return "amazonaws_GT-AX11000_Pro_EVA.png";
            }
         } else if (productID.equals("4")) {
            // Suffixes "4" and "5" pick black and white artwork only for XT9, XD4/XD5 and GT6
            // names. Other models with these suffixes fall through to the chain below, where some
            // of them (RT-AX57M, GS7_Air, BD4) read productID again.
            if (model.contains("XT9")) {
               return "ZenWiFi_XT9_Black.png";
            } else if (model.contains("XD4") || model.contains("XD5")) {
               return "amazonaws_RT-AX56_black.png";
            } else if (model.contains("GT6")) {
               return "GT6_Black.png";
            }
         } else if (productID.equals("5")) {
            if (model.contains("XT9")) {
               return "ZenWiFi_XT9_White.png";
            } else if (model.contains("XD4") || model.contains("XD5")) {
               return "amazonaws_RT-AX56_white.png";
            } else if (model.contains("GT6")) {
               return "GT6_White.png";
            }
         }
      }

      // The lookup below is an ordered first-match chain of case-sensitive contains() and exact
      // comparisons. A longer name must be tested before any shorter name that is its substring,
      // otherwise the shorter branch claims it. Insert new entries with that in mind; several
      // pairs below depend on it.
      if (model.contains("BLUE")) {
         return "amazonaws_BLUECAVE.png";
      } else if (!model.equals("ExpertWiFi_EBM68") && !model.equals("ExpertWiFi_BM68") && !model.equals("EBM68") && !model.equals("BM68")) {
         if (model.equals("ExpertWiFi_EBR63")) {
            return "ExpertWiFi_EBR63.png";
         } else if (model.contains("BRT-AC828")) {
            return "amazonaws_BRT-AC828.png";
         } else if (model.contains("GT-AC2900")) {
            return "amazonaws_GT-AC2900.png";
         } else if (model.contains("GT-AC5300")) {
            return "amazonaws_GT-AC5300.png";
         } else if (model.contains("GT-AC9600")) {
            return "amazonaws_GT-AC9600.png";
         } else if (model.contains("GT-AX6000")) {
            return "amazonaws_GT-AX6000.png";
         } else if (model.contains("GT-AX11000")) {
            return model.equalsIgnoreCase("GT-AX11000_Pro") ? "amazonaws_GT-AX11000_Pro.png" : "amazonaws_GT-AX11000.png";
         } else if (!model.contains("Lyra_Trio") && !model.equals("MAP-AC1750")) {
            if (!model.contains("Lyra") && !model.equals("MAP-AC2200") && !model.equals("MAP-AC1300")) {
               if (!model.contains("LYRA_VOICE") && !model.equals("MAP-AC2200V")) {
                  if (model.contains("RP-AC68U")) {
                     return "amazonaws_RP-AC68U.png";
                  } else if (model.contains("RP-AC1900")) {
                     return "amazonaws_RP-AC1900.png";
                  } else if (model.contains("RT-AC42U")) {
                     return "amazonaws_RT-AC42U.png";
                  } else if (model.contains("RT-AC51U")) {
                     return "amazonaws_RT-AC51U.png";
                  } else if (model.contains("RT-AC52U_B1")) {
                     return "amazonaws_RT-AC51U.png";
                  } else if (model.contains("RT-AC5300")) {
                     return "amazonaws_RT-AC5300.png";
                  } else if (model.contains("RT-AC53")) {
                     return "amazonaws_RT-AC53.png";
                  } else if (model.contains("RT-AC54U")) {
                     return "amazonaws_RT-AC54U.png";
                  } else if (model.contains("RT-AC55UHP")) {
                     return "amazonaws_RT-AC55UHP.png";
                  } else if (model.contains("RT-AC55U")) {
                     return "amazonaws_RT-AC55U.png";
                  } else if (model.contains("RT-AC56S")) {
                     return "amazonaws_RT-AC56S.png";
                  } else if (model.contains("RT-AC56U")) {
                     return "amazonaws_RT-AC56U.png";
                  } else if (!model.contains("RT-AC58U") && !model.contains("RT-ACRH13") && !model.contains("RT-AC1300UHP") && !model.contains("RT-AC1300GPLUS")) {
                     // RT-AC1200GE is caught here, before the RT-AC1200HP and RT-AC1200 tests
                     // further down. Moving either of those above this line would change its icon.
                     if (!model.contains("RT-AC59U") && !model.contains("RT-AC1200GE") && !model.contains("RT-ACRH15") && !model.contains("RT-AC58U_V2") && !model.contains("RT-AC1500UHP") && !model.contains("RT-AC1300G_PLUS_V2") && !model.contains("RT-AC57U_V2") && !model.contains("RT-AC1500") && !model.contains("RT-AC1500G_PLUS") && !model.contains("RT-AC59U_V2") && !model.contains("RT-AC58U_V3") && !model.contains("RT-AC1300G_PLUS_V3") && !model.contains("RT-AC57U_V3")) {
                        if (model.contains("RT-ACRH17")) {
                           return "amazonaws_RT-AC59U_V2.png";
                        } else if (model.contains("RT-ACRH18")) {
                           return "amazonaws_RT-ACRH18.png";
                        } else if (model.contains("RT-AC65U")) {
                           return "amazonaws_RT-AC65U.png";
                        } else if (model.contains("RT-AC65P")) {
                           return "amazonaws_RT-AC65P.png";
                        } else if (!model.contains("RT-AC66U_B1") && !model.contains("RT-AC66U_V2")) {
                           if (!model.contains("RT-AC66") && !model.contains("RT-AC1750")) {
                              if (!model.contains("RT-AC68") && !model.contains("RT-AC1900")) {
                                 if (model.contains("RT-AC82U")) {
                                    return "amazonaws_RT-AC82U.png";
                                 } else if (model.contains("RT-AC85U")) {
                                    return "amazonaws_RT-AC85U.png";
                                 } else if (model.contains("RT-AC85P")) {
                                    return "amazonaws_RT-AC85P.png";
                                 } else if (!model.contains("RT-AC86U") && !model.contains("RT-AC2900")) {
                                    if (model.contains("RT-AC87U")) {
                                       return "amazonaws_RT-AC87U.png";
                                    } else if (!model.contains("RT-AC88Q") && !model.contains("RT-AC88S")) {
                                       if (model.contains("RT-AC88U")) {
                                          return "amazonaws_RT-AC88U.png";
                                       } else if (model.contains("RT-AC1200HP")) {
                                          return "amazonaws_RT-AC1200HP.png";
                                       } else if (model.contains("RT-AC1200")) {
                                          return "amazonaws_RT-AC1200.png";
                                       } else if (model.contains("RT-AC3100")) {
                                          return "amazonaws_RT-AC3100.png";
                                       } else if (model.contains("RT-AC3200")) {
                                          return "amazonaws_RT-AC3200.png";
                                       } else if (model.contains("RT-AD7200")) {
                                          return "amazonaws_RT-AD7200.png";
                                       } else if (!model.contains("RT-AX55_white") && !model.contains("RT-AX56U_V2_white")) {
                                          // RT-AX56U_V2 must precede the RT-AX56U test below,
                                          // since it contains that name. Both this and RT-AX55 map
                                          // to the RT-AX55 artwork.
                                          if (!model.contains("RT-AX55") && !model.contains("RT-AX56U_V2")) {
                                             if (model.contains("RT-AX56U")) {
                                                return "amazonaws_RT-AX56U.png";
                                             } else if (model.contains("RT-AX58U")) {
                                                return "amazonaws_RT-AX58U.png";
                                             } else if (model.contains("RT-AX68U_white")) {
                                                return "amazonaws_RT-AX68U_white.png";
                                             } else if (model.contains("RT-AX68U")) {
                                                // Also catches DSL-AX82U and any longer RT-AX82U
                                                // name. The next line maps DSL-AX5400 to the same
                                                // RT-AX82U artwork.
                                                return "amazonaws_RT-AX68U.png";
                                             } else if (!model.contains("RT-AX82U") && !model.contains("DSL-AX82U")) {
                                                if (model.contains("DSL-AX5400")) {
                                                   return "amazonaws_RT-AX82U.png";
                                                } else if (model.contains("RT-AX5400")) {
                                                   return "amazonaws_RT-AX5400.png";
                                                } else if (model.contains("RT-AX86U_Pro")) {
                                                   return "amazonaws_RT-AX86U_Pro.png";
                                                } else if (model.contains("RT-AX86U")) {
                                                   return "amazonaws_RT-AX86U.png";
                                                } else if (model.contains("RT-AX86S")) {
                                                   return "amazonaws_RT-AX86S.png";
                                                } else if (model.contains("RT-AX88U")) {
                                                   return "amazonaws_RT-AX88U.png";
                                                } else if (model.contains("RT-AX89X")) {
                                                   return "amazonaws_RT-AX89X.png";
                                                } else if (model.contains("RT-AX92U")) {
                                                   return "amazonaws_RT-AX92U.png";
                                                } else if (model.contains("RT-AXE7800")) {
                                                   return "amazonaws_RT-AXE7800.png";
                                                } else if (model.contains("ZenWiFi_CT8_WITH_TEXT")) {
                                                   return "zenwifi_ct8_with_text.png";
                                                } else if (model.contains("ZenWiFi_XT8_WITH_TEXT")) {
                                                   return "zenwifi_xt8_with_text.png";
                                                } else if (!model.equalsIgnoreCase("RT-AXE95Q") && !model.equalsIgnoreCase("ZenWiFi_ET8")) {
                                                   if (!model.equalsIgnoreCase("ET8PRO") && !model.equalsIgnoreCase("ZenWiFi_ET9") && !model.equalsIgnoreCase("ZenWiFi_AXE7800")) {
                                                      if (!model.equalsIgnoreCase("ET12") && !model.equalsIgnoreCase("ZenWiFi_Pro_ET12")) {
                                                         if (!model.equalsIgnoreCase("XT12") && !model.equalsIgnoreCase("ZenWiFi_Pro_XT12")) {
                                                            if (!model.equalsIgnoreCase("RT-AX95Q") && !model.equalsIgnoreCase("ZenWiFi_XT8")) {
                                                               // The black variants are matched before the plain
                                                               // RT-AC95U/ZenWiFi_CT8 test. XT8_black is compared
                                                               // exactly and CT8_black by substring.
                                                               if (model.equalsIgnoreCase("ZenWiFi_XT8_black")) {
                                                                  return "amazonaws_RT-AX95Q_black.png";
                                                               } else if (model.contains("ZenWiFi_CT8_black")) {
                                                                  return "amazonaws_RT-AC95U_black.png";
                                                               } else if (!model.equalsIgnoreCase("RT-AC95U") && !model.equalsIgnoreCase("ZenWiFi_CT8")) {
                                                                  if (model.contains("ZenWiFi_White")) {
                                                                     return "amazonaws_zenwifi_white.png";
                                                                  } else if (model.contains("ZenWiFi_Black")) {
                                                                     return "amazonaws_zenwifi_black.png";
                                                                  } else if (!model.contains("XD4") && !model.equalsIgnoreCase("RT-AX56") && !model.contains("XD5")) {
                                                                     if (model.contains("ZenWiFi_XD6")) {
                                                                        return "amazonaws_ZENWIFI_XD6.png";
                                                                     } else if (!model.contains("ZenWiFi_XP4") && !model.equalsIgnoreCase("PL-AX56_XP4")) {
                                                                        if (model.contains("ZenWiFi_XT9")) {
                                                                           return "amazonaws_zenwifi_XT9.png";
                                                                        } else if (model.contains("ZenWiFi_BT6")) {
                                                                           return "amazonaws_ZenWiFi_BT6.png";
                                                                        } else if (model.contains("ZenWiFi_BT8P")) {
                                                                           return "amazonaws_ZenWiFi_BT8P.png";
                                                                        } else if (!model.contains("ZenWiFi_BT8") && !model.contains("ZenWiFi_BE14000") && !model.contains("RT-BE14000")) {
                                                                           if (model.contains("ZenWiFi_BT10")) {
                                                                              return "amazonaws_ZenWiFi_BT10.png";
                                                                           } else if (!isBq16(model) && !isBq16Pro(model)) {
                                                                              // The _Outdoor names contain
                                                                              // "ZenWiFi_BD4"/"ZenWiFi_BD5", so they must be
                                                                              // tested before the indoor BD4 family on the next
                                                                              // line.
                                                                              if (!model.contains("ZenWiFi_BD4_Outdoor") && !model.contains("ZenWiFi_BD5_Outdoor")) {
                                                                                 if (!model.contains("ZenWiFi_BD4") && !model.contains("ZenWiFi_BD5") && !model.contains("ZenWiFi_BE5000") && !model.contains("ZenWiFi_BE3600") && !model.contains("RT-BE5000J") && !model.contains("RT-BE3600J_Pro") && !model.contains("RT-BE3600K_Pro")) {
                                                                                    if (model.contains("GS-AX3000")) {
                                                                                       return "amazonaws_GS-AX3000.png";
                                                                                    } else if (model.contains("GS-AX5400")) {
                                                                                       return "amazonaws_GS-AX5400.png";
                                                                                    } else if (model.contains("TUF-AX3000")) {
                                                                                       // TUF-AX3000_V2 is told apart by an exact,
                                                                                       // case-insensitive comparison. Any other name
                                                                                       // containing TUF-AX3000 gets the base icon.
                                                                                       return model.equalsIgnoreCase("TUF-AX3000_V2") ? "amazonaws_TUF-AX3000_V2.png" : "amazonaws_TUF-AX3000.png";
                                                                                    } else if (model.contains("TUF-AX5400")) {
                                                                                       return "amazonaws_TUF-AX5400.png";
                                                                                    } else if (model.contains("TUF-AX6000")) {
                                                                                       return "amazonaws_TUF-AX5400.png";
                                                                                    } else if (!model.contains("TUF-BE3600") && !model.contains("TUF_3600")) {
                                                                                       if (!model.contains("TUF-BE6500") && !model.contains("TUF_6500")) {
                                                                                          if (model.contains("TUF-BE9400")) {
                                                                                             return "TUF-BE9400.png";
                                                                                          } else if (model.contains("CT-AC2900")) {
                                                                                             return "amazonaws_CT-AC2900.png";
                                                                                          } else if (model.contains("CT-AX5400")) {
                                                                                             return "amazonaws_CT-AX5400.png";
                                                                                          } else if (model.contains("RT-N12")) {
                                                                                             return "amazonaws_RT-N12.png";
                                                                                          } else if (model.contains("RT-N14UHP")) {
                                                                                             return "amazonaws_RT-N14UHP.png";
                                                                                          } else if (model.contains("RT-N18U")) {
                                                                                             return "amazonaws_RT-N18U.png";
                                                                                          } else if (model.contains("RT-N300")) {
                                                                                             return "amazonaws_RT-N300.png";
                                                                                          } else if (model.contains("RT-N600")) {
                                                                                             return "amazonaws_RT-N600.png";
                                                                                          } else if (model.contains("DSL-AC51")) {
                                                                                             return "amazonaws_DSL-AC51.png";
                                                                                          } else if (model.contains("DSL-AC52U")) {
                                                                                             return "amazonaws_DSL-AC52U.png";
                                                                                          } else if (model.contains("DSL-AC55U")) {
                                                                                             return "amazonaws_DSL-AC55U.png";
                                                                                          } else if (model.contains("DSL-AC56U")) {
                                                                                             return "amazonaws_DSL-AC56U.png";
                                                                                          } else if (model.contains("DSL-AC68")) {
                                                                                             return "amazonaws_DSL-AC68U.png";
                                                                                          } else if (model.contains("4G-AC53U")) {
                                                                                             return "amazonaws_4G-AC53U.png";
                                                                                          } else if (model.contains("4G-AC55U")) {
                                                                                             return "amazonaws_4G-AC55U.png";
                                                                                          } else if (model.contains("4G-AC68U")) {
                                                                                             return "amazonaws_4G-AC68U.png";
                                                                                          } else if (model.contains("4G-AC86U")) {
                                                                                             return "amazonaws_4G-AC86U.png";
                                                                                          } else if (model.contains("ZenWiFi_CD6")) {
                                                                                             return "amazonaws_ZenWiFi_CD6.png";
                                                                                          } else if (model.contains("RP-AC87")) {
                                                                                             return "amazonaws_RP-AC87.png";
                                                                                          } else if (model.contains("RP-AX56")) {
                                                                                             return "amazonaws_RP-AX56.png";
                                                                                          } else if (model.contains("RP-AX58")) {
                                                                                             return "amazonaws_RP-AX56.png";
                                                                                          } else if (model.contains("RP-BE58")) {
                                                                                             return "RP-BE58.png";
                                                                                          } else if (model.contains("GT-AXE11000")) {
                                                                                             return "amazonaws_GT-AXE11000.png";
                                                                                          } else if (model.contains("GT-AXE16000")) {
                                                                                             return "amazonaws_GT-AXE16000.png";
                                                                                          } else if (model.contains("RT-AX1800")) {
                                                                                             // Inside this branch only the listed exact names
                                                                                             // produce a file; any other name containing
                                                                                             // RT-AX1800 returns "". That means no bundled icon,
                                                                                             // and getProductImageUrl then builds its file name
                                                                                             // from the id.
                                                                                             if (model.equalsIgnoreCase("RT-AX1800_Plus")) {
                                                                                                return "amazonaws_RT-AX1800_Plus.png";
                                                                                             } else if (model.equalsIgnoreCase("RT-AX1800")) {
                                                                                                return "amazonaws_RT-AX1800.png";
                                                                                             } else if (model.equalsIgnoreCase("RT-AX1800S")) {
                                                                                                return "amazonaws_RT-AX54.png";
                                                                                             } else if (model.equalsIgnoreCase("RT-AX1800HP")) {
                                                                                                return "amazonaws_RT-AX54HP.png";
                                                                                             } else {
                                                                                                return model.equalsIgnoreCase("RT-AX1800U") ? "amazonaws_RT-AX53U.png" : "";
                                                                                             }
                                                                                          } else if (model.contains("4G-AX56")) {
                                                                                             return "amazonaws_4G-AX56.png";
                                                                                          } else if (!model.contains("4G-BE58") && !model.contains("5G-BE58")) {
                                                                                             if (model.contains("RT-AX54")) {
                                                                                                // RT-AX54HP is distinguished by exact comparison.
                                                                                                // Any other name containing RT-AX54 gets the plain
                                                                                                // RT-AX54 icon.
                                                                                                return model.equalsIgnoreCase("RT-AX54HP") ? "amazonaws_RT-AX54HP.png" : "amazonaws_RT-AX54.png";
                                                                                             } else if (model.contains("RT-AX53U")) {
                                                                                                return "amazonaws_RT-AX53U.png";
                                                                                             } else if (model.equalsIgnoreCase("RT-AX53")) {
                                                                                                // This is an exact comparison because RT-AX53U,
                                                                                                // which contains RT-AX53, was matched just above.
                                                                                                return "amazonaws_RT-AX52.png";
                                                                                             } else if (model.contains("RT-AX52")) {
                                                                                                // This is reached only when no earlier edition
                                                                                                // matched, so GT6 defaults to black. White needs
                                                                                                // productID "5" in the edition block.
                                                                                                return "amazonaws_RT-AX52.png";
                                                                                             } else if (model.contains("GT6")) {
                                                                                                return "GT6_Black.png";
                                                                                             } else if (model.contains("RT-AX57")) {
                                                                                                // Only exact names map to files here; any other name
                                                                                                // containing RT-AX57 returns "".
                                                                                                if (model.equalsIgnoreCase("RT-AX57_Go")) {
                                                                                                   return "amazonaws_RT-AX57_Go.png";
                                                                                                } else if (model.equalsIgnoreCase("PRT-AX57")) {
                                                                                                   return "amazonaws_RT-AX57_Go.png";
                                                                                                } else if (model.equalsIgnoreCase("PRT-AX57_Go")) {
                                                                                                   return "amazonaws_RT-AX57_Go.png";
                                                                                                } else if (model.equalsIgnoreCase("RT-AX57")) {
                                                                                                   return "RT-AX57.png";
                                                                                                } else if (model.equalsIgnoreCase("RT-AX57M")) {
                                                                                                   // RT-AX57M does not contain XT9, XD4, XD5 or GT6, so
                                                                                                   // suffix "5" fell through the edition block and is
                                                                                                   // read here instead.
                                                                                                   return productID.equalsIgnoreCase("5") ? "RT-AX57M_white.png" : "RT-AX57M.png";
                                                                                                } else {
                                                                                                   return "";
                                                                                                }
                                                                                             } else if (model.equalsIgnoreCase("TUF-AX4200Q")) {
                                                                                                return "TUF-AX4200Q.png";
                                                                                             } else if (model.equalsIgnoreCase("RT-AX59U")) {
                                                                                                return "RT-AX59U.png";
                                                                                             } else if (model.equalsIgnoreCase("RT-BE96U")) {
                                                                                                return "RT-BE96U.png";
                                                                                             } else if (model.equalsIgnoreCase("TX-AX6000")) {
                                                                                                return "TX-AX6000.png";
                                                                                             } else if (model.equalsIgnoreCase("ZenWiFi_XC5")) {
                                                                                                return "ZenWiFi_XC5.png";
                                                                                             } else if (model.contains("RT-BE58U_Pro")) {
                                                                                                return "amazonaws_RT-BE58U_Pro.png";
                                                                                             } else if (!model.contains("RT-BE82U") && !model.contains("RT-BE82M")) {
                                                                                                if (model.contains("RT-BE58U")) {
                                                                                                   return "RT-BE58U_V2.png";
                                                                                                } else if (!model.contains("RT-BE58_Go") && !model.equalsIgnoreCase("RT-BE3600_Go")) {
                                                                                                   if (model.equalsIgnoreCase("RT-BE86U")) {
                                                                                                      return "amazonaws_RT-BE86U.png";
                                                                                                   } else if (!model.equalsIgnoreCase("RT-BE88U") && !model.equalsIgnoreCase("RT-BE7200")) {
                                                                                                      if (model.equalsIgnoreCase("GT-BE19000")) {
                                                                                                         return "GT-BE19000.png";
                                                                                                      } else if (!model.equalsIgnoreCase("GT-BE19000AI") && !model.equalsIgnoreCase("GT-BE96_AI")) {
                                                                                                         if (model.contains("GT-BE96")) {
                                                                                                            // Suffix "20" selects alternate artwork, as it does
                                                                                                            // for GT-BE98 and GT-BE98_Pro.
                                                                                                            if (productID.equalsIgnoreCase("20")) {
                                                                                                               return "GT-BE96_20.png";
                                                                                                            }

                                                                                                            return "amazonaws_GT-BE96.png";
                                                                                                         } else if (!model.contains("GT-BE98_Pro") && !model.contains("GT-BE30000")) {
                                                                                                            if (!model.contains("GT-BE98") && !model.contains("GT-BE25000")) {
                                                                                                               if (model.contains("EBA63")) {
                                                                                                                  return "EBA63.png";
                                                                                                               } else if (model.contains("EBG15")) {
                                                                                                                  return "EBG15.png";
                                                                                                               } else if (model.contains("EBG19P")) {
                                                                                                                  return "EBG19P.png";
                                                                                                               } else if (model.contains("EBP15")) {
                                                                                                                  return "EBP15.png";
                                                                                                               } else if (!model.equalsIgnoreCase("RT-BE92U") && !model.equalsIgnoreCase("RT-BE9700")) {
                                                                                                                  if (model.contains("RT-AX3000")) {
                                                                                                                     // Only the exact names listed produce a file;
                                                                                                                     // RT-AX3000 itself reuses the RT-AX58U artwork, and
                                                                                                                     // any other RT-AX3000 name returns "".
                                                                                                                     if (model.equalsIgnoreCase("RT-AX3000")) {
                                                                                                                        return "amazonaws_RT-AX58U.png";
                                                                                                                     } else if (model.equalsIgnoreCase("RT-AX3000S")) {
                                                                                                                        return "amazonaws_RT-AX54.png";
                                                                                                                     } else {
                                                                                                                        return model.equalsIgnoreCase("RT-AX3000HP") ? "amazonaws_RT-AX54HP.png" : "";
                                                                                                                     }
                                                                                                                  } else if (model.equalsIgnoreCase("GS7")) {
                                                                                                                     // Suffixes "17" and "18" are the same values
                                                                                                                     // getDisplayName checks for GS7. Keep the two tables
                                                                                                                     // in step when adding an edition.
                                                                                                                     if (productID.equalsIgnoreCase("17")) {
                                                                                                                        return "GS7_17.png";
                                                                                                                     } else {
                                                                                                                        return productID.equalsIgnoreCase("18") ? "GS7_18.png" : "GS7.png";
                                                                                                                     }
                                                                                                                  } else if (model.contains("GS-BE7200X")) {
                                                                                                                     return "GS7.png";
                                                                                                                  } else if (model.contains("GS-BE12000")) {
                                                                                                                     if (productID.equalsIgnoreCase("5")) {
                                                                                                                        return "GS-BE12000_5.png";
                                                                                                                     } else {
                                                                                                                        return "GS7.png";
                                                                                                                     }
                                                                                                                  } else if (model.contains("GS-BE18000")) {
                                                                                                                     return "GS-BE18000.png";
                                                                                                                  } else if (model.equalsIgnoreCase("GS7_Pro")) {
                                                                                                                     return "GS-BE18000.png";
                                                                                                                  } else if (model.equalsIgnoreCase("GS7_Pro_Max")) {
                                                                                                                     return "GS7_Pro_Max.png";
                                                                                                                  } else if (!model.equalsIgnoreCase("GS7_Air") && !model.equalsIgnoreCase("GS-BE7200")) {
                                                                                                                     if (model.equals("RT-BE50")) {
                                                                                                                        return productID.equalsIgnoreCase("11") ? "RT-BE57_CN_11.png" : (productID.equalsIgnoreCase("12") ? "RT-BE57_CN_12.png" : (productID.equalsIgnoreCase("13") ? "RT-BE3600M_TW_13.png" : (productID.equalsIgnoreCase("5") ? "RT-BE57_CN_5.png" : (model.equalsIgnoreCase("RT-BE3600") ? "RT-BE58U_V2.png" : "RT-BE50.png"))));
                                                                                                                     } else if (!model.contains("RT-BE3600") && !model.contains("RT-BE57")) {
                                                                                                                        if (model.contains("RT-BE55")) {
                                                                                                                           return "RT-BE55.png";
                                                                                                                        } else if (!model.contains("PRT-BE59") && !model.contains("PRT-BE5000")) {
                                                                                                                           if (!model.contains("RT-BE59") && !model.contains("RT-BE5000")) {
                                                                                                                              if (model.contains("TX-BE5000")) {
                                                                                                                                 return "TX-BE5000.png";
                                                                                                                              } else if (model.equalsIgnoreCase("RT-AX50_Go")) {
                                                                                                                                 return "RT-AX50_Go.png";
                                                                                                                              } else if (model.equalsIgnoreCase("RT-AX50")) {
                                                                                                                                 return "RT-AX50.png";
                                                                                                                              } else if (model.equalsIgnoreCase("RT-BE90U")) {
                                                                                                                                 return "RT-BE90U.png";
                                                                                                                              } else if (!model.contains("ZenWiFi_BT7") && !model.contains("ZenWiFi_BE11000")) {
                                                                                                                                 if (model.equalsIgnoreCase("GT-BN98")) {
                                                                                                                                    return "GT-BN98.png";
                                                                                                                                 } else if (model.equalsIgnoreCase("GT-BN98_Pro")) {
                                                                                                                                    return "GT-BN98_Pro.png";
                                                                                                                                 } else if (!model.contains("ZenWiFi_BN12") && !model.equalsIgnoreCase("RT-BN19000")) {
                                                                                                                                    // An empty string means no bundled icon is known.
                                                                                                                                    // Callers treat "" as a miss rather than a file
                                                                                                                                    // name.
                                                                                                                                    return model.equalsIgnoreCase("GT-BN96X") ? "GT-BN96X.png" : "";
                                                                                                                                 } else {
                                                                                                                                    return "ZenWiFi_BN12.png";
                                                                                                                                 }
                                                                                                                              } else {
                                                                                                                                 return "ZenWiFi_BT7.png";
                                                                                                                              }
                                                                                                                           } else {
                                                                                                                              return "RT-BE59.png";
                                                                                                                           }
                                                                                                                        } else if (productID.equalsIgnoreCase("5")) {
                                                                                                                           return "PRT-BE59_5.png";
                                                                                                                        } else {
                                                                                                                           return "PRT-BE5000.png";
                                                                                                                        }
                                                                                                                     } else if (productID.equalsIgnoreCase("11")) {
                                                                                                                        return "RT-BE57_CN_11.png";
                                                                                                                     } else if (productID.equalsIgnoreCase("12")) {
                                                                                                                        return "RT-BE57_CN_12.png";
                                                                                                                     } else if (productID.equalsIgnoreCase("13")) {
                                                                                                                        return "RT-BE3600M_TW_13.png";
                                                                                                                     } else if (productID.equalsIgnoreCase("5")) {
                                                                                                                        return "RT-BE57_CN_5.png";
                                                                                                                     } else {
                                                                                                                        return model.equalsIgnoreCase("RT-BE3600") ? "RT-BE58U_V2.png" : "RT-BE50.png";
                                                                                                                     }
                                                                                                                  } else if (productID.equals("4")) {
                                                                                                                     return "GS7_Air_Black.png";
                                                                                                                  } else {
                                                                                                                     return "GS7_Air.png";
                                                                                                                  }
                                                                                                               } else {
                                                                                                                  return "RT-BE92U.png";
                                                                                                               }
                                                                                                            } else {
                                                                                                               return productID.equalsIgnoreCase("20") ? "GT-BE98_20.png" : "amazonaws_GT-BE98.png";
                                                                                                            }
                                                                                                         } else {
                                                                                                            return productID.equalsIgnoreCase("20") ? "GT-BE98_20.png" : "amazonaws_GT-BE98_Pro.png";
                                                                                                         }
                                                                                                      } else {
                                                                                                         return "GT-BE19000AI.png";
                                                                                                      }
                                                                                                   } else {
                                                                                                      return "RT-BE88U.png";
                                                                                                   }
                                                                                                } else {
                                                                                                   // Suffix "21" selects alternate artwork for the
                                                                                                   // RT-BE58 Go family; any other value, including "",
                                                                                                   // gets the default file.
                                                                                                   return !"21".equals(productID) ? "RT-BE58_GO.png" : "RT-BE58_GO_21.png";
                                                                                                }
                                                                                             } else {
                                                                                                return "RT-BE82U.png";
                                                                                             }
                                                                                          } else {
                                                                                             return "4G-BE58.png";
                                                                                          }
                                                                                       } else {
                                                                                          return "amazonaws_TUF-BE6500.png";
                                                                                       }
                                                                                    } else {
                                                                                       return model.equalsIgnoreCase("TUF_3600_V2") ? "TUF-BE3600_V2.png" : "TUF-BE3600.png";
                                                                                    }
                                                                                 } else if (productID.equals("4")) {
                                                                                    return "amazonaws_ZenWiFi_BD4_black.png";
                                                                                 } else if (productID.equals("5")) {
                                                                                    return "amazonaws_ZenWiFi_BD4_white.png";
                                                                                 } else if ("19".equals(productID)) {
                                                                                    return "ZenWiFi_BD4_19.png";
                                                                                 } else {
                                                                                    return "amazonaws_ZenWiFi_BD4_white.png";
                                                                                 }
                                                                              } else {
                                                                                 return "ZenWiFi_BD4_Outdoor.png";
                                                                              }
                                                                           } else {
                                                                              return "amazonaws_ZenWiFi_BQ16.png";
                                                                           }
                                                                        } else {
                                                                           return "amazonaws_ZenWiFi_BT8.png";
                                                                        }
                                                                     } else {
                                                                        return "amazonaws_ZENWIFI_XP4.png";
                                                                     }
                                                                  } else if (model.equalsIgnoreCase("ZenWiFi_XD4_black")) {
                                                                     return "amazonaws_RT-AX56_black.png";
                                                                  } else if (model.equalsIgnoreCase("ZenWiFi_XD4_light")) {
                                                                     return "amazonaws_RT-AX56_light.png";
                                                                  } else {
                                                                     return "amazonaws_RT-AX56_white.png";
                                                                  }
                                                               } else {
                                                                  return "amazonaws_RT-AC95U_white.png";
                                                               }
                                                            } else {
                                                               return "amazonaws_RT-AX95Q_white.png";
                                                            }
                                                         } else {
                                                            return "amazonaws_ZENWIFI_PRO_XT12.png";
                                                         }
                                                      } else {
                                                         return "amazonaws_ZENWIFI_PRO_ET12.png";
                                                      }
                                                   } else {
                                                      return "amazonaws_ZENWIFI_ET9.png";
                                                   }
                                                } else {
                                                   return "amazonaws_ZENWIFI_ET8.png";
                                                }
                                             } else {
                                                return "amazonaws_RT-AX82U.png";
                                             }
                                          } else {
                                             return "amazonaws_RT-AX55.png";
                                          }
                                       } else {
                                          return "amazonaws_RT-AX55_white.png";
                                       }
                                    } else {
                                       return "amazonaws_RT-AC88Q.png";
                                    }
                                 } else {
                                    return "amazonaws_RT-AC86U.png";
                                 }
                              } else {
                                 return "amazonaws_RT-AC68U.png";
                              }
                           } else {
                              return "amazonaws_RT-AC66U.png";
                           }
                        } else {
                           return "amazonaws_RT-AC66U_B1.png";
                        }
                     } else {
                        return "amazonaws_RT-AC59U_V2.png";
                     }
                  } else {
                     return "amazonaws_RT-AC58U.png";
                  }
               } else {
                  return "amazonaws_MAP-AC2200V.png";
               }
            } else {
               return "amazonaws_MAP-AC2200_V2.png";
            }
         } else {
            return "amazonaws_MAP-AC1750.png";
         }
      } else {
         return "ExpertWiFi_BM68.png";
      }
   }

   public Bitmap loadIcon(Context context, String model) {
      // No edition information, so only the base model icon can be chosen.
      return this.loadIconWithEdition(context, model, "", "");
   }

   /**
    * Null context or model returns null. An empty model also returns null before any lookup.
    */
   public Bitmap loadIconWithEdition(Context context, String model, String innerVersion, String productID) {
      if (context != null && model != null) {
         if (model.length() == 0) {
            return null;
         } else {
            // getIconFileName calls methods on innerVersion and productID, so null is turned into
            // "". With "" no edition branch can match.
            if (innerVersion == null) {
               innerVersion = "";
            }

            if (productID == null) {
               productID = "";
            }

            String fileName = this.getIconFileName(model, innerVersion, productID);
            // An empty file name means no bundled icon, so the asset lookup is skipped.
            if (fileName.length() == 0) {
               return null;
            } else {
               AssetManager assets = context.getAssets();
               if (assets == null) {
                  return null;
               } else {
                  InputStream inputStream = null;

                  try {
                     inputStream = assets.open("productIcons/" + fileName);
                     Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                     return bitmap;
                  } catch (Exception e) {
                     ASLog.debugWithThrowable("AiHome", "ASProductDatabase loadProductImageFromAssets exception", e);
                     return null;
                  } finally {
                     if (inputStream != null) {
                        try {
                           inputStream.close();
                        } catch (Exception ignored) {
                        }
                     }
                  }
               }
            }
         }
      } else {
         return null;
      }
   }

   public Bitmap loadIconOrFallback(Context context, String mainModelName, String innerVersion, String productIdSuffix, String displayModel) {
      // The display model is tried first with no edition data. displayModel must not be null. An
      // empty result makes loadIconFromAssets return null, so the edition-aware lookup below runs.
      String path = this.getIconFileName(displayModel, "", "");
      if (path != null) {
         Bitmap bitmap = this.loadIconFromAssets(context, path);
         if (bitmap != null) {
            return bitmap;
         }
      }

      // Fallback uses the main model together with its edition data.
      return this.loadIconWithEdition(context, mainModelName, innerVersion, productIdSuffix);
   }

   public String getProductImageUrl(String productId) {
      ASLog.info("AiHome", "ASProductDatabase getProductImageURL");
      // null or empty ids return "" without a lookup.
      if (productId != null && productId.length() != 0) {
         // Looked up with the id exactly as given and no edition data, so edition suffixes never
         // affect the URL.
         String iconName = this.getIconFileName(productId, "", "");
         if (iconName.length() == 0) {
            // With no mapping, the id is trimmed and upper-cased, e.g. " rt-ax99 " gives
            // "RT-AX99.png". Mapped names keep their own casing.
            iconName = productId.trim().toUpperCase() + ".png";
         }

         String url = "http://icons.example/plugin/productIcons/" + iconName;
         ASLog.info("AiHome", "ASProductDatabase getProductImageURL " + iconName);
         return url;
      } else {
         return "";
      }
   }

   /** A host name under the vendor's own DDNS domain (the one ASDDNSTool builds names in). */
   public static boolean isAsusDdns(String hostname) {
      String domain = ASDDNSTool.buildStaticDomain("0");
      String suffix = domain.substring(domain.indexOf('.'));
      return hostname != null && hostname.toLowerCase(java.util.Locale.ROOT).endsWith(suffix.toLowerCase(java.util.Locale.ROOT));
   }

   /** A WAN type of the IPv6 services (v6plus, ocnvc, dslite, v6opt), set up on its own page. */
   public static boolean isSpecialWanType(String wanType) {
      return java.util.Arrays.asList(ipv6ServiceTypes).contains(wanType);
   }
}
