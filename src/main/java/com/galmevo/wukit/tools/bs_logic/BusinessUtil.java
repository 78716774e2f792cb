/*
 * Gathers helpers for this SDK's domain rules: decoding device handles by their top byte,
 * splitting and merging 64-bit serial numbers into two 32-bit halves, formatting and checking
 * 12-digit SNs, and turning percent, power and energy values into display strings. Number
 * formatting is passed to SysUtils.Format and time formatting to SysUtils.Time. checkAppAuth reads
 * the manifest auth code through the Apk helper and hands it to the native layer. The class keeps
 * no state apart from one shared DecimalFormat.
 */
package com.galmevo.wukit.tools.bs_logic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;

/**
 * 关于和本SDK业务相关的辅助方法集合类
 */
public final class BusinessUtil {
	/**
	 * Same value as HANDLE_ID_WIFIDEV, but getHandleType compares the whole handle with it, not
	 * the top byte.
	 */
	private static final int HANDLE_UNSPECTED    = 1;		// 未指定
	private static final int HANDLE_ID_WIFIDEV   = 1;		// WiFi设备句柄的标识id
	private static final int HANDLE_ID_MACBEE_SLAVE = 2;	// Macbee从设备句柄的标识id
	private static final int HANDLE_ID_COMMUNITY = 8;		// community小区句柄的标识id
	/**
	 * Manifest meta-data key that checkAppAuth reads the auth code from.
	 */
	private static final String KEY_META_AUTH_CODE = "APP_AUTH_CODE";
	/** 0开头的12位字符转换   */
	private static final DecimalFormat sFormatSn = new DecimalFormat("000000000000");

    /**
     * 标识句柄的类型
     */
    public enum HANDLE_TYPE {
        /**
         * TYPE_NONE is the result for any top byte other than 1, 2 or 8.
         */
        TYPE_NONE,							// 未识别的类型
        TYPE_WIFI_DEV,						// WiFi设备类型
        TYPE_MACBEE_SLAVE,					// Macbee从设备类型
        TYPE_COMMUNITY,						// community小区类型
        TYPE_UNSPECTED,						// 未指定的句柄类型
    }

	private BusinessUtil() {}

	/**
	 * The constructor is private, so instances come only from this package-private factory.
	 */
	static BusinessUtil newInstance() {
		return new BusinessUtil();
	}

	/**
	 * 获取句柄类型
	 * @param handle	待解析的句柄
	 * @return 返回句柄类型
	 */
	public HANDLE_TYPE getHandleType(int handle) {
	    // 异常类型优先识别
	    if (handle == 0) {
	        // handle值为0的情况下认为其是community句柄
            return HANDLE_TYPE.TYPE_COMMUNITY;
        }
        // Only the exact value 1 reaches this; 0x01000005 goes on to bit decoding and becomes
        // TYPE_WIFI_DEV.
        if (handle == HANDLE_UNSPECTED) {
            return HANDLE_TYPE.TYPE_UNSPECTED;
        }

        // 句柄格式 8bit 8bit *8bit 8bit
        int highest = 0xff;
        int idMask = (highest << 24);
	    // Keeps the top byte only; for 0x08000010 this gives 8, so TYPE_COMMUNITY.
	    int idBits = (handle & idMask) >> 24;   // 取最高8bit
	    // Needed for negative handles: 0xFF000000 >> 24 gives -1, and masking turns it into 255,
	    // which falls to TYPE_NONE.
	    idBits &= 0xff;     // 去掉右移带来的符号位扩展

		HANDLE_TYPE type = HANDLE_TYPE.TYPE_NONE;
		switch (idBits) {
			case HANDLE_ID_WIFIDEV:
				type = HANDLE_TYPE.TYPE_WIFI_DEV;
				break;
			case HANDLE_ID_MACBEE_SLAVE:
				type = HANDLE_TYPE.TYPE_MACBEE_SLAVE;
				break;
			case HANDLE_ID_COMMUNITY:
				type = HANDLE_TYPE.TYPE_COMMUNITY;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * 分割多字节的sn为桥接层面使用的两个32bit
	 */
	public int[] splitSn(long mutilSn) {
		int[] sn = new int[2];
		// sn[0] holds the high 32 bits and sn[1] the low 32 bits; 0x0000000100000002L gives {1,
		// 2}. mergeSn reverses this.
		sn[0] = (int) (mutilSn >> 32 & 0xFFFFFFFFL);
		sn[1] = (int) (mutilSn & 0xFFFFFFFFL);
		return sn;
	}

	/**
	 * 是否是Macbee从设备的句柄
	 */
	public boolean isMacbeeSlaveHandle(int handle) {
		return getHandleType(handle) == HANDLE_TYPE.TYPE_MACBEE_SLAVE;
	}

	/**
	 * 是否是WiFi设备的句柄
	 */
	public boolean isWiFiDevHandle(int handle) {
		return getHandleType(handle) == HANDLE_TYPE.TYPE_WIFI_DEV;
	}

	/**
	 * 是否是community类设备的句柄
	 */
	public boolean isCommunityHandle(int handle) {
		return getHandleType(handle) == HANDLE_TYPE.TYPE_COMMUNITY;
	}

	/**
	 * 格式化sn为12位，填充0
	 */
	public String formatSn(long sn) {
		// Left-pads with zeros to at least 12 digits, so 1234 becomes "000000001234"; longer
		// values keep all their digits.
		return sFormatSn.format(sn);
	}

    /**
     * 获取最后那四位SN
     */
    public String formatLastSn(long sn) {
	    String fullSn = formatSn(sn);
	    int length = fullSn.length();
	    // Takes the last four characters of the padded form, so 1234 gives "1234" and 56 gives
	    // "0056".
	    return fullSn.substring(length - 4, length);
    }

    /**
     * 分配默认设备名: 设备名[SN后4位]
     */
	public String formatDefaultDev(@NonNull String defName, long sn) {
		StringBuilder builder = new StringBuilder(defName);
		builder.append("[").append(formatLastSn(sn)).append("]");
		return builder.toString();
	}

    /**
     * 格式化SN展示方法
     * @param originSn		原始的设备SN
     * @return				备格式化后的设备SN
     */
    public String formatSnShow(long originSn) {
        String sn = formatSn(originSn);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = sn.length(); i < length; i++) {
            sb.append(sn.charAt(i));
            if ((i + 1) % 4 == 0) {
                sb.append(" ");
            }
        }
        // Groups of four add a space after the final group when the length is a multiple of 4, so
        // it is cut off here; "000000001234" becomes "0000 0000 1234".
        if (sn.length() % 4 == 0) {
            int len = sb.length();
            sb.setLength(len - 1);
        }
        return  sb.toString();
    }

	/**
	 * 检查设备SN是否合法
	 */
	public boolean isValidSn(String sn) {
		// Spaces are removed first, so the grouped display form passes too; sn must not be null.
		sn = sn.replaceAll(" ", "");
		if (sn.length() != 12) {
			return false;
		}

		for (int i = 0; i < sn.length(); i++) {
			if (sn.charAt(i) > '9' ||
					sn.charAt(i) < '0') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取10的倍数的百分比数(向上取整)
	 * @param percent	当前百分比
	 * @return 向上取整后的百分比
	 */
	public int getRoundTenPercent(int percent) {
	    // Clamps to 0..100 before rounding, so 150 gives 100 and -5 gives 0.
	    int result = limitValue(0, 100, percent);

        // Rounds up to the next multiple of ten: 43 has remainder 3, so 7 is added to give 50; 40
        // stays 40.
        int key = result % 10;
        if (key != 0) {
            result += (10 - key);
        }
        return result;
    }

    /**
     * 限制值的范围
     */
    public <T extends Comparable<T>> T limitValue(T min, T max, T target) {
        T value;
        // Works on compareTo alone, so with ints the values are autoboxed to Integer; min must not
        // be greater than max.
        if (target.compareTo(max) > 0) {
            value = max;
        } else if (target.compareTo(min) < 0) {
            value = min;
        } else {
            value = target;
        }
        return value;
    }

	/**
	 * 判断两个对象是否相等
	 */
	public boolean equals(Object one, Object two) {
		// Two nulls count as equal; one null with one non-null value gives false; otherwise the
		// first object's equals decides.
		if (one == null && two == null) {
			return true;
		} else if (one != null && two != null){
			return one.equals(two);
		} else {
			return false;
		}
	}

	/**
	 * 格式化百分比
	 * @param percent	原始百分比
	 * @return	格式化后的百分比，保留0位小数点
	 */
	public int formatPercent(float percent) {
		return (int) SysUtils.Format.formatFloat(percent, 0);
	}

	/**
	 * 格式化百分比单位
	 * @param percent	百分比
	 * @return 返回”XX%“的字样
	 */
	public String formatPercentUnit(float percent) {
		return SysUtils.Format.formatFloat(percent, 0) + "%";
	}

	/**
	 * 格式化KWH
	 * @param wh	原始的WH
	 * @return 返回KWH描述字样
	 */
    public String formatKwh(float wh) {
        // Divides by 1000 to turn Wh into kWh, so 1500 becomes 1.5 before it is formatted.
        return SysUtils.Format.formatFloat("0.#", wh / 1000) ;
    }

	/**
	 * 格式化KW
	 * @param w	原始的W
	 * @return	返回KW描述字样
	 */
	public String formatPowerW(float w) {
		return SysUtils.Format.formatFloat("0.#", w / 1000);
	}

	/**
	 * 格式化时间范围"xx:xx-xx:xx"的字样
	 */
	public String formatPeriodTime(int hourStart, int minuStart,
								 int hourEnd, int minuEnd) {
		String start = SysUtils.Time.getFormatTime(hourStart, minuStart);
		String end = SysUtils.Time.getFormatTime(hourEnd, minuEnd);
		return start + " - " + end;
	}

	/**
	 * 格式化功率数据
	 * @param power		功率参数（单位W）
	 * @return	格式化后的功率字符串，如1.25KW，20.5W
	 */
	public String formatPower(float power) {
		StringBuilder builder = new StringBuilder();
		// Values below 100 W keep one optional decimal, 100 to 999 W have none, and 1000 W or more
		// become kW with up to two decimals; 1250 is formatted from 1.25.
		if (power < 1000) {
			if (power < 100) {
				builder.append(SysUtils.Format.formatFloat("0.#", power));
			} else {
				builder.append(SysUtils.Format.formatFloat(power, 0));
			}
			builder.append("W");
		} else {
			builder.append(SysUtils.Format.formatFloat("0.##", power / 1000));
			builder.append("KW");
		}
		return builder.toString();
	}

    /**
     * 格式化功率（专用于pdx）
     */
	public String formatPdxPower(float power) {
        StringBuilder builder = new StringBuilder();
        if (power < 1000) {
            // 0.5 is added before formatting with no decimals, so 99.6 is formatted from 100.1.
            builder.append(SysUtils.Format.formatFloat("0", power + 0.5f));
            builder.append("W");
        } else {
            builder.append(SysUtils.Format.formatFloat("0.###", power / 1000));
            builder.append("KW");
        }
        return builder.toString();
    }

    /**
     * 获取系统服务
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getSystemService(@NonNull Context context, @NonNull String name) {
        Object service = context.getSystemService(name);
        if (service != null) {
            // The cast is unchecked; if T does not match the service's real type, a
            // ClassCastException is thrown where the caller assigns the result.
            return (T)service;
        }
        return null;
    }

    /**
     * 获取系统服务
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getSystemService(@NonNull String name) {
        return getSystemService(ShareData.sAppContext, name);
    }

    /**
     * 检查app认证码
     */
    public boolean checkAppAuth(Context context) {
        // An absent meta-data entry gives "", which is still sent to the native layer.
        String code = BsLogicUtils.Apk.getAppMetaData(context, KEY_META_AUTH_CODE);
        int ret = KitRs.clibRsMap(Clib.jniConfigAppAuthCode(code));
        Log.Tools.d("App-Auth config app auth code : %s, ret = %d.", code, ret);
        // Authentication counts as successful only when the mapped native result is 0.
        return ret == 0;
    }

    /**
     * 合并SN
     */
    public long mergeSn(int sn1, int sn2) {
        // 首先转成long，再进行位移
        long high32 = (long) sn1 << 32;
        // The cast to long sign-extends a negative sn2, so -1 becomes 0xFFFFFFFFFFFFFFFF; the mask
        // below keeps only its low 32 bits.
        long low32 = (long) sn2;

        long longSn = 0;
        // Without this mask a negative sn2 would fill the high half with ones and overwrite sn1's
        // bits.
        longSn |= low32 & 0xFFFFFFFFL;
        longSn |= high32 & 0xFFFFFFFF00000000L;
        return longSn;
    }
}
