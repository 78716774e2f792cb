/*
 * Translates common user-event message IDs, which run from 2002 to 2418, into this class's own
 * codes 1701–1758, and adjusts their error codes. mapError uses either the base class mapping or
 * the local doMapQswError table, depending on the message ID. doMapEvent is a one-to-one lookup
 * that returns -2 for any ID it has no code for.
 */
package com.galmevo.wukit.event;

/**
 * 通用用户事件的映射类
 */
public class CommUeEventMapper extends BaseClibEventMapper {

	/**
	 * careBegin and careEnd are passed unchanged to the base mapper, and how they bound the
	 * handled range is decided there.
	 */
	public CommUeEventMapper(String name, int careBegin, int careEnd) {
		super(name, careBegin, careEnd);
	}

	/** 定时器添加失败 */
	public static final int COM_UE_TIMER_ADD_FAIL  			= 1701;
	/** 定时器删除失败 */
	public static final int COM_UE_TIMER_DEL_FAIL  			= 1702;
	/** 定时器时间冲突 */
	public static final int COM_UE_TIMER_CONFLICT  			= 1703;
	/** 备份添加成功 */
	public static final int COM_UE_BACKUP_ADD_OK  			= 1704;
	/** 备份修改 */
	public static final int COM_UE_BACKUP_MODIFY  			= 1705;
	/** 备份导出成功 */
	public static final int COM_UE_BACKUP_EXPORT_OK  		= 1706;
	/** 备份导出失败 */
	public static final int COM_UE_BACKUP_EXPORT_FAIL  		= 1707;
	
	/** 备份导入成功 */
	public static final int COM_UE_BACKUP_IMPORT_OK    		= 1708;
	/** 备份导入失败 */
	public static final int COM_UE_BACKUP_IMPORT_FAIL  		= 1709;
	/** 备份导入进度 */
	public static final int COM_UE_BACKUP_IMPORT_PROGRESS  	= 1710;
	/** 备份导出进度 */
	public static final int COM_UE_BACKUP_EXPORT_PROGRESS  	= 1711;
	/** 备份查询到列表 */
	public static final int COM_UE_BACKUP_QUERY_LIST_OK		= 1712;
	/** 备份查询列表失败 */
	public static final int COM_UE_BACKUP_QUERY_LIST_FAIL	= 1713;
	
	/** 备份查询到数据表 */
	public static final int COM_UE_BACKUP_QUERY_DATA_OK		= 1714;
	/** 备份查询数据失败 */
	public static final int COM_UE_BACKUP_QUERY_DATA_FAIL	= 1715;
	/** 门锁需要登录 */
	public static final int COM_UE_HMLOCK_NEED_LOGIN        = 1716;
	/** 门锁管理员登录 */
	public static final int COM_UE_HMLOCK_ADMIN_LOGIN       = 1717;
	/** 修改用户密码 */
	public static final int COM_UE_HMLOCK_MOD_USER_PWD       = 1718;
	/** 成功添加密码用户 */
	public static final int COM_UE_HMLOCK_ADD_PWD_USER    	= 1719;
	/** 临时密码 */
	public static final int COM_UE_HMLOCK_TEMP_PWD    		= 1720;
    /** 手机遥控搜索开始 */
    public static final int COM_UE_RMT_SEARCH_START    		= 1721;
    /** 手机遥控接收完成 */
    public static final int COM_UE_RMT_RECEIVE_RET    		= 1722;
    /** 划划锁返回锁的数量 */
    public static final int COM_UE_HLS_LOCK_CNT    			= 1723;
    /** 划划锁返回锁信息 */
    public static final int COM_UE_HLS_LOCK_ITEM    		= 1724;
	/** 秒算的歌曲列表创建返回 */
	public static final int COM_UE_MUSIC_CREATE_RET    		= 1725;
	/** 秒算的歌曲列表项目更新 */
	public static final int COM_UE_MUSIC_ITEM_UPDATE    	= 1726;
	/** 秒算的歌曲组项目更新 */
	public static final int COM_UE_MUSIC_GROUP_UPDATE    	= 1727;
	/** 成功关联智能四合一开关 */
	public static final int COM_UE_CBEN_CREATE_DEV_SUCC     = 1728;
	/** 关联智能四合一开关失败 */
	public static final int COM_UE_CBEN_CREATE_DEV_FAIL     = 1729;
    /** 智能组合返回 */
    public static final int COM_UE_UNION_CTRL_RET           = 1730;
    /** 红坤返回 */
    public static final int COM_UE_HK_QUERY_RET             = 1731;
    /** 红坤用户配置返回 */
    public static final int COM_UE_HK_CONFIG_RET            = 1732;
    /** 红坤从用户询问主机是否在线 */
    public static final int COM_UE_HK_OFFLINE               = 1733;
    /** 创建红外设备 */
    public static final int COM_UE_BLD_IRT_CREATE_DEV       = 1734;
    /** 红外电器列表返回 */
    public static final int COM_UE_BLD_IRT_LIST_RET         = 1735;
    /** 红外电器匹配返回数据开始 */
    public static final int COM_UE_BLD_IRT_MATCH_START      = 1736;
    /** 红外电器匹配设备返回 */
    public static final int COM_UE_BLD_IRT_KEY_RET          = 1737;
    /** 红外电器创建设备参数返回 */
    public static final int COM_UE_BLD_IRT_CONFIG_RET       = 1738;
    /** 红外电器自定义设备等待红外学习数据 */
    public static final int COM_UE_DEV_IRT_CUSTOM_WAIT_IR   = 1739;
    /** 字典摘要 */
    public static final int COM_UE_DICT_SUMMARY             = 1740;
    /** 字典数据 */
    public static final int COM_UE_DICT_DATA                = 1741;
    /** 橘子报警角色进度 */
    public static final int COM_UE_KK_ROLE_PROG             = 1742;
    /** 橘子报警规则进度 */
    public static final int COM_UE_KK_RULE_PROG             = 1743;
    /** 橘子报警角色失败 */
    public static final int COM_UE_KK_ROLE_FAIL             = 1744;
    /** 橘子报警规则失败 */
    public static final int COM_UE_KK_RULE_FAIL             = 1745;
    /** 橘子报警设备位置修改返回 */
    public static final int COM_UE_KK_DEV_POS   = 1746;
    /** 历史记录项 */
    public static final int COM_UE_GHJ_HIS_ITEM             = 1747;
    /** 历史记录变化 */
    public static final int COM_UE_GHJ_HIS_CHANGED          = 1748;
    /** 红外开关设备创建成功 */
    public static final int COM_UE_QSWIR_DEV_CREATE_OK      = 1749;
    /** 红外开关设备创建失败 */
    public static final int COM_UE_QSWIR_DEV_CREATE_FAIL    = 1750;
    /** 红外开关扩展创建失败 */
    public static final int COM_UE_QSWIR_EXT_CREAT_FAIL     = 1751;
    /** 红外开关开始学习 */
    public static final int COM_UE_QSWIR_START_LEARN        = 1752;
    /** 红外开关学习返回 */
    public static final int COM_UE_QSWIR_LEARN_RET          = 1753;
    /** 开锁返回 */
    public static final int COM_UE_BLD_LOCK_UNLOCK_RET      = 1754;
    /** 临时密码返回 */
    public static final int COM_UE_BLD_LOCK_TEMP_PWD_RET    = 1755;
    /** 红外开关学习中 */
    public static final int COM_UE_QSWIR_LEARNING           = 1756;
    /** 类型数据完成 */
    public static final int COM_UE_TYPE_DATA_DONE           = 1757;
    /** 红外通道信息修改 */
    public static final int COM_UE_IRT_CHANNEL_INFO_MODIFY  = 1758;


	@Override
	public int mapError(int msgId, int errCode) {
		// Only the message IDs listed here bypass super.mapError. Every other ID, including ones
		// doMapEvent maps such as 2002 or 2016, keeps the base class error mapping.
		switch (msgId) {
		case 2015:
		case 2021:
		case 2022:
		case 2026:
		case 2033:
		case 2034:
		case 2035:
		case 2036:
		case 2037:
		case 2043:
		case 2046:
		case 2049:
		case 2052:
		case 2056:
		case 2057:
		case 2064:
		case 2065:
		case 2066:
		case 2067:
		case 2070:
		case 2071:
		case 2072:
		case 2073:
		case 2074:
		case 2076:
		case 2077:
		case 2078:
		case 2079:
		case 2080:
			// Leaving the switch here lets doMapQswError decide the result instead of the base
			// class.
			break;
		default:
			return super.mapError(msgId, errCode);
		}
		
		// For most listed IDs doMapQswError changes nothing and returns errCode as is. For
		// example, 2015 with errCode 7 yields 7 without going through the base mapping.
		return doMapQswError(msgId, errCode);
	}

	private int doMapQswError(int msgId, int errCode) {
		// Starting from the raw code means IDs not named in the switch below come back unchanged.
		int mapError = errCode;
		
		switch (msgId) {
		// 2071 and 2072 collapse to two outcomes: errCode 1 gives -1, and any other value,
		// including 0, gives -36.
		case 2071:
		case 2072: {
			if (errCode == 1) {
				mapError = -1;
			} else {
				mapError = -36;
			}
		}
			break;
			
		// 2073 maps 1 to -1, 2 to -36 and 3 to -10, and every other value, such as 0 or 4, to 0.
		case 2073: {
			if (errCode == 1) {
				mapError = -1;
			} else if (errCode == 2) {
				mapError = -36;
			} else if (errCode == 3) {
				mapError = -10;
			} else {
				mapError = 0;
			}
		}
			break;
			
		// 2074 keeps 0 as 0 and turns any non-zero code, positive or negative, into -1.
		case 2074: {
			if (errCode == 0) {
				mapError = 0;
			} else {
				mapError = -1;
			}
		}
			break;

		default:
			break;
		}
		
		return mapError;
	}

	@Override
	public int doMapEvent(int msgId, int errCode) {
		// errCode plays no part in the lookup; msgId alone selects the result, and because each
		// case returns directly, the order of cases does not matter.
		switch (msgId) {
		case 2002: 		// 定时器添加失败
			return COM_UE_TIMER_ADD_FAIL;
		case 2003: 		// 定时器删除失败
			return COM_UE_TIMER_DEL_FAIL;
		case 2004: 		// 定时器时间冲突
			return COM_UE_TIMER_CONFLICT;
			
		// The backup group maps 2015–2020 in order to 1704–1709. Here 2022 gives the import
		// progress code 1710 and 2021 gives the export progress code 1711, so these two cross
		// over.
		case 2015: 			// 备份添加成功
			return COM_UE_BACKUP_ADD_OK;
		case 2016: 			// 备份修改
			return COM_UE_BACKUP_MODIFY;
		case 2017: 			// 备份导出成功
			return COM_UE_BACKUP_EXPORT_OK;
		case 2018: 		// 备份导出失败
			return COM_UE_BACKUP_EXPORT_FAIL;
		case 2019: 			// 备份导入成功
			return COM_UE_BACKUP_IMPORT_OK;
		case 2020: 		// 备份导入失败
			return COM_UE_BACKUP_IMPORT_FAIL;
		case 2022: 	// 备份导入进度
			return COM_UE_BACKUP_IMPORT_PROGRESS;
		case 2021: 	// 备份导出进度
			return COM_UE_BACKUP_EXPORT_PROGRESS;
		// The backup query results come from the 2411–2414 block, although their codes 1712–1715
		// follow straight on from the other backup codes.
		case 2411: 		// 备份查询到列表
			return COM_UE_BACKUP_QUERY_LIST_OK;
		case 2412: 		// 备份查询列表失败
			return COM_UE_BACKUP_QUERY_LIST_FAIL;
		case 2413: 		// 备份查询到数据表
			return COM_UE_BACKUP_QUERY_DATA_OK;
		case 2414: 		// 备份查询数据失败
			return COM_UE_BACKUP_QUERY_DATA_FAIL;
		case 2032: 		// 门锁需要登录
			return COM_UE_HMLOCK_NEED_LOGIN;
		case 2033: 		// 门锁管理员登录
			return COM_UE_HMLOCK_ADMIN_LOGIN;
		case 2035: 		// 修改用户密码
			return COM_UE_HMLOCK_MOD_USER_PWD;
		case 2034: 		// 成功添加密码用户
			return COM_UE_HMLOCK_ADD_PWD_USER;
		case 2036: 		// 临时密码
			return COM_UE_HMLOCK_TEMP_PWD;
        case 2042: 		// 手机遥控搜索开始
            return COM_UE_RMT_SEARCH_START;
        case 2043: 		// 手机遥控接收完成
            return COM_UE_RMT_RECEIVE_RET;
        // 2044 gives the lock count code 1723 and 2039 gives the lock item code 1724, so these two
        // also map in reverse ID order.
        case 2044: 		// 划划锁-返回锁的个数
            return COM_UE_HLS_LOCK_CNT;
        case 2039: 		// 划划锁-返回锁信息
            return COM_UE_HLS_LOCK_ITEM;
        case 2026:
            return COM_UE_MUSIC_CREATE_RET;
        case 2027:
            return COM_UE_MUSIC_ITEM_UPDATE;
        case 2028:
            return COM_UE_MUSIC_GROUP_UPDATE;
        case 2037:
            return COM_UE_CBEN_CREATE_DEV_SUCC;
        case 2038:
            return COM_UE_CBEN_CREATE_DEV_FAIL;
        case 2046:
            return COM_UE_UNION_CTRL_RET;
        case 2056:
            return COM_UE_HK_QUERY_RET;
        case 2057:
            return COM_UE_HK_CONFIG_RET;
        case 2049:
            return COM_UE_BLD_IRT_CREATE_DEV;
        case 2050:
            return COM_UE_BLD_IRT_LIST_RET;
        case 2051:
            return COM_UE_BLD_IRT_MATCH_START;
        case 2052:
            return COM_UE_BLD_IRT_KEY_RET;
        case 2053:
            return COM_UE_BLD_IRT_CONFIG_RET;
        // 2041 maps to 1739, after the 2049–2053 group, so code order and message order differ
        // here too.
        case 2041:
            return COM_UE_DEV_IRT_CUSTOM_WAIT_IR;
        // In the 2064–2068 block, 2068 is placed first and maps to 1746, the highest code of that
        // group.
        case 2068:
            return COM_UE_KK_DEV_POS;
        case 2064:
            return COM_UE_KK_ROLE_PROG;
        case 2065:
            return COM_UE_KK_RULE_PROG;
        case 2066:
            return COM_UE_KK_ROLE_FAIL;
        case 2067:
            return COM_UE_KK_RULE_FAIL;
        case 2070:
            return COM_UE_QSWIR_DEV_CREATE_OK;
        case 2071:
            return COM_UE_QSWIR_DEV_CREATE_FAIL;
        case 2072:
            return COM_UE_QSWIR_EXT_CREAT_FAIL;
        case 2073:
            return COM_UE_QSWIR_START_LEARN;
        case 2074:
            return COM_UE_QSWIR_LEARN_RET;
        case 2075:
            return COM_UE_GHJ_HIS_ITEM;
        case 2076:
            return COM_UE_GHJ_HIS_CHANGED;
        case 2077:
            return COM_UE_BLD_LOCK_UNLOCK_RET;
        case 2078:
            return COM_UE_BLD_LOCK_TEMP_PWD_RET;
        case 2079:
            return COM_UE_QSWIR_LEARNING;
        case 2080:
            return COM_UE_TYPE_DATA_DONE;
        // 2235 maps to the last code, 1758, while 2417 and 2418 map to 1740 and 1741. Code values
        // therefore do not follow message ID order.
        case 2235: 
            return COM_UE_IRT_CHANNEL_INFO_MODIFY;
        case 2417:
            return COM_UE_DICT_SUMMARY;
        case 2418:
            return COM_UE_DICT_DATA;
		default:
			break;
		}
		// -2 marks an unmapped msgId. It cannot collide with a real result, since every constant
		// returned above lies between 1701 and 1758.
		return -2;
	}

}
