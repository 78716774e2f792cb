/*
 * Base for checkers that test whether a JSON object holds keys outside an expected set: subclasses
 * fill mKeys, check turns hasUnknownKey into PERFECT or FAILED, and the static helpers combine
 * several results into one.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 检查json对象中是否存在未知字段
 */
public abstract class JsonCompatibleChecker {
    protected Set<String> mKeys = new HashSet<>();

    /**
     * 合并传入的参数,其中一个不为完美就返回错误,否则返回完美
     */
    static Result perfectMergeResult(Result... rs) {
        for (Result item : rs) {
            if (item != Result.PERFECT) {
                return Result.FAILED;
            }
        }
        return Result.PERFECT;
    }

    /**
     * 合并检测结果 全部为完美返回完美,全部失败返回失败,否则返回OK_BUT_PARTIAL_DISCARD
     */
    static Result mergeResult(Result... rs) {
        // Counts are compared with rs.length, so an empty argument list yields PERFECT; for
        // example PERFECT with FAILED gives OK_BUT_PARTIAL_DISCARD, and a lone
        // OK_BUT_PARTIAL_DISCARD does too.
        int perfectNum = 0;
        int failedNum = 0;
        for (Result r : rs) {
            if (r == Result.PERFECT) {
                ++perfectNum;
            } else if (r == Result.FAILED) {
                ++failedNum;
            }
        }

        if (perfectNum == rs.length) {
            return Result.PERFECT;
        } else if (failedNum == rs.length) {
            return Result.FAILED;
        } else {
            return Result.OK_BUT_PARTIAL_DISCARD;
        }
    }

    protected Result check(JSONObject jsonObj, Set<String> extKeys) {
        if (hasUnknownKey(jsonObj, extKeys)) {
            return Result.FAILED;
        } else {
            return Result.PERFECT;
        }
    }

    protected boolean hasUnknownKey(JSONObject jsonObj, Set<String> extKeys) {
        if (jsonObj == null) {
            return false;
        }

        for (String key : jsonObj.keySet()) {

            // A key is unknown only when it is in neither mKeys nor extKeys; with a null extKeys
            // no key counts as unknown, and a null object passes.
            if (!mKeys.contains(key) && extKeys != null && !extKeys.contains(key)) {
                return true;
            }
        }

        return false;
    }

    public enum Result {
        PERFECT, // 完美
        OK_BUT_PARTIAL_DISCARD, // json扩展json对象不在预期之内,部分json对象无法解析
        FAILED, // 完全无法解析
    }
}
