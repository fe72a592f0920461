/*
 * Maps a device's platform and product type to drawable resources for display. The two
 * getDeviceListIcon overloads build a two-layer LayerDrawable: a coloured background chosen by
 * platform, plus a foreground chosen by product or drawn from text. getDeviceIcon returns one
 * drawable from a parallel set of resources. All methods are static and hold no state. Each lookup
 * is a nested switch, platform first and product second, with a per-platform fallback when the
 * product has no image of its own.
 */
package com.teltario.aihome.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.teltario.aihome.R;
import com.teltario.aihome.util.TextDrawable;

public class DeviceIcon {
	
	/**
	 * Outer switch key in both lookup methods. UNKNOWN has no case of its own and is handled by
	 * the default branch.
	 */
	public enum devicePlatform {
		UNKNOWN,
		ASUS,
		WINDOWS,
		ANDROID,
		APPLE,
		LINUX,
		GAME
	}

	/**
	 * Inner switch key. A value only matters for the platforms that list it; every other
	 * combination falls to that platform's default image.
	 */
	public enum deviceProduct {
		UNKNOWN,
		PC,
		LAPTOP,
		PHONE,
		PAD,
		TV,
		CONSOLE,
		ROUTER,
		IPCAM,
		NAS,
		PRINTER,
		SCANNER,
		REPEATER,
	}
	/**
	 * Text variant: uses the same green-blue background as unknown platforms, with the given text
	 * drawn in white by TextDrawable as the top layer instead of a product glyph.
	 */
	public static Drawable getDeviceListIcon(Context ctx, CharSequence text){
		Drawable icon = null;
		Drawable[] layers = new Drawable[2];
		layers[0] = ctx.getResources().getDrawable(R.drawable.icon_bg_green_blue);
		Drawable textDrawable = new TextDrawable(ctx, text, android.graphics.Color.WHITE);
		layers[1] = textDrawable;
		LayerDrawable layerIcon = new LayerDrawable(layers);
		// Zero insets on both layers make the top layer span the whole background bounds instead
		// of being offset.
		layerIcon.setLayerInset(0, 0, 0, 0, 0); 
		layerIcon.setLayerInset(1, 0, 0, 0, 0);
		icon = layerIcon;
		return icon;
	}
	/**
	 * Platform decides layers[0], the background colour, and product decides layers[1]. For
	 * example, APPLE with TV gives icon_bg_silive under icon_apple_tv_s, while LINUX with PHONE
	 * falls to the default and gives icon_bg_orignal under icon_linux_s.
	 */
	public static Drawable getDeviceListIcon(Context mContext, devicePlatform platform, deviceProduct product){
		Drawable icon = null;
		Drawable[] layers = new Drawable[2];
		// Switching on an enum throws NullPointerException for null, so platform must be non-null.
		// Product must be non-null too, except under GAME, which never examines it.
		switch(platform){
		case ASUS:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_blue);
			switch(product){
			case PHONE:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_asus_phone_s);
				break;
			case PAD:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_asus_pad_s);
				break;
			case LAPTOP:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_asus_laptop_s);
				break;
			case ROUTER:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_asus_router_s);
				break;
			// IPCAM and REPEATER use product images shared with other platforms; only the blue
			// background marks them as ASUS here.
			case IPCAM:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_ipcam_s);
				break;
			case REPEATER:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_repeater_s);
				break;
			default:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_asus_s);
				break;
			}
			break;
		case WINDOWS:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_light_blue);
			switch(product){
			case LAPTOP:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_windows_laptop_s);
				break;
			case PC:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_windows_pc_s);
				break;
			case PHONE:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_windows_phone_s);
				break;
			default:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_windows_s);
				break;
			}
			break;
		case ANDROID:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_green);
			switch(product){
			case PHONE:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_android_phone_s);
				break;
			case PAD:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_android_pad_s);
				break;
			default:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_android_s);
				break;
			}
			break;
		case APPLE:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_silive);
			switch(product){
			case PHONE:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_apple_iphone_s);
				break;
			case PAD:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_apple_ipad_s);
				break;
			case LAPTOP:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_apple_macbook_s);
				break;
			case PC:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_apple_imac_s);
				break;
			case TV:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_apple_tv_s);
				break;
			default:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_apple_s);
				break;
			}
			break;
		case LINUX:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_orignal);
			switch(product){
			case PC:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_linux_pc_s);
				break;
			default:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_linux_s);
				break;
			}
			break;
		// GAME ignores product entirely: any product yields the console glyph on red.
		case GAME:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_red);
			layers[1] = mContext.getResources().getDrawable(R.drawable.icon_game_console_s);
			break;
		// Reached for UNKNOWN. PHONE and any unlisted product both get the wireless glyph, while
		// PC gets the wired one, so CONSOLE on an unknown platform shows as wireless.
		default:
			layers[0] = mContext.getResources().getDrawable(R.drawable.icon_bg_green_blue);
			switch(product){
			case PHONE:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_unknown_wireless_s);
				break;
			case PC:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_unknown_wired_s);
				break;
			case REPEATER:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_repeater_s);
				break;
			case TV:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_smart_tv_s);
				break;
			case NAS:	
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_nas_server_s);
				break;
			case PRINTER:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_printer_s);
				break;
			case SCANNER:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_scanner_s);
				break;
			default:
				layers[1] = mContext.getResources().getDrawable(R.drawable.icon_unknown_wireless_s);
				break;
			}
			break;
		}
		// Every branch above fills both slots, so the LayerDrawable always has a background and a
		// foreground.
		LayerDrawable layerIcon = new LayerDrawable(layers);
		layerIcon.setLayerInset(0, 0, 0, 0, 0); 
		layerIcon.setLayerInset(1, 0, 0, 0, 0);
		icon = layerIcon;
		return icon;
	}
	/**
	 * Single-drawable counterpart of the overload above. It uses the same platform and product
	 * mapping, but there is no background layer, and for most combinations it uses the resources
	 * without the _s suffix.
	 */
	public static Drawable getDeviceIcon(Context mContext, devicePlatform platform, deviceProduct product){
		// Preloaded fallback. It survives only when the platform is UNKNOWN and the product has no
		// case, because every other path overwrites it.
		Drawable icon = mContext.getResources().getDrawable(R.drawable.icon_unknown_wireless);
		switch(platform){
		case ASUS:
			switch(product){
			case PHONE:
				icon = mContext.getResources().getDrawable(R.drawable.icon_asus_phone);
				break;
			case PAD:
				icon = mContext.getResources().getDrawable(R.drawable.icon_asus_pad);
				break;
			case LAPTOP:
				icon = mContext.getResources().getDrawable(R.drawable.icon_asus_laptop);
				break;
			case ROUTER:
				icon = mContext.getResources().getDrawable(R.drawable.icon_asus_router);
				break;
			case IPCAM:
				icon = mContext.getResources().getDrawable(R.drawable.icon_ipcam);
				break;
			case REPEATER:
				icon = mContext.getResources().getDrawable(R.drawable.icon_repeater_s);
				break;
			default:
				icon = mContext.getResources().getDrawable(R.drawable.icon_asus);
				break;
			}
			break;
		case WINDOWS:
			switch(product){
			case LAPTOP:
				icon = mContext.getResources().getDrawable(R.drawable.icon_windows_laptop);
				break;
			case PC:
				icon = mContext.getResources().getDrawable(R.drawable.icon_windows_pc);
				break;
			case PHONE:
				icon = mContext.getResources().getDrawable(R.drawable.icon_windows_phone);
				break;
			default:
				icon = mContext.getResources().getDrawable(R.drawable.icon_windows);
				break;
			}
			break;
		case ANDROID:
			switch(product){
			case PHONE:
				icon = mContext.getResources().getDrawable(R.drawable.icon_android_phone);
				break;
			case PAD:
				icon = mContext.getResources().getDrawable(R.drawable.icon_android_pad);
				break;
			default:
				icon = mContext.getResources().getDrawable(R.drawable.icon_android);
				break;
			}
			break;
		case APPLE:
			switch(product){
			case PHONE:
				icon = mContext.getResources().getDrawable(R.drawable.icon_apple_iphone);
				break;
			case PAD:
				icon = mContext.getResources().getDrawable(R.drawable.icon_apple_ipad);
				break;
			case LAPTOP:
				icon = mContext.getResources().getDrawable(R.drawable.icon_apple_macbook);
				break;
			case PC:
				icon = mContext.getResources().getDrawable(R.drawable.icon_apple_imac);
				break;
			case TV:
				icon = mContext.getResources().getDrawable(R.drawable.icon_apple_tv);
				break;
			default:
				icon = mContext.getResources().getDrawable(R.drawable.icon_apple);
				break;
			}
			break;
		case LINUX:
			switch(product){
			case PC:
				icon = mContext.getResources().getDrawable(R.drawable.icon_linux_pc);
				break;
			default:
				icon = mContext.getResources().getDrawable(R.drawable.icon_linux);
				break;
			}
			break;
		// As in the list icon, GAME returns the console image whatever the product.
		case GAME:
			icon = mContext.getResources().getDrawable(R.drawable.icon_game_console);
			break;
		default:
			switch(product){
			case PHONE:
				icon = mContext.getResources().getDrawable(R.drawable.icon_unknown_wireless);
				break;
			// PC is the one unknown-platform case that shows a wired image. PHONE resolves to the
			// same resource as the preloaded fallback.
			case PC:
				icon = mContext.getResources().getDrawable(R.drawable.icon_unknown_wired);
				break;
			case REPEATER:
				icon = mContext.getResources().getDrawable(R.drawable.icon_repeater);
				break;
			case TV:
				icon = mContext.getResources().getDrawable(R.drawable.icon_smart_tv);
				break;
			case NAS:	
				icon = mContext.getResources().getDrawable(R.drawable.icon_nas_server);
				break;
			case PRINTER:
				icon = mContext.getResources().getDrawable(R.drawable.icon_printer);
				break;
			case SCANNER:
				icon = mContext.getResources().getDrawable(R.drawable.icon_scanner);
				break;
			// Keeps the preloaded icon_unknown_wireless, matching what the list-icon overload
			// shows for an unlisted product on an unknown platform.
			default:
				break;
			}
			break;
		}
		
		return icon;
	}
}
