/*
 * Carries the fields of one submitted feedback report, made only through the nested Builder since
 * the constructor is private. Each builder call writes straight into a single instance, and build
 * returns that same instance, so calls made after build still change it. The picture-path getter
 * is marked so that fastjson leaves the paths out of the JSON it writes, while the other getters
 * are serialized as usual.
 */
package com.galmevo.aprivate.ui.feedback;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 反馈界面 - 提交内容实体
 */
public class FeedBackContent implements Serializable {
    /** 类型 */
    private String type;
    /** 问题场景 */
    private String scene;
    /** 问题 */
    private String problem;
    /** 发生时间 */
    private String time;
    /** 补充问题(即留言) */
    private String content;
    /** 联系方式 */
    private String contract;
    /** 图片路径集合 */
    private List<String> picPaths;

    /**
     * Private, so instances come only from Builder.
     */
    private FeedBackContent() {
    }

    public String getType() {
        return type;
    }

    public String getScene() {
        return scene;
    }

    public String getProblem() {
        return problem;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getContract() {
        return contract;
    }

    /**
     * serialize = false keeps the paths out of fastjson output; they remain reachable through this
     * getter and appear in toString.
     */
    @JSONField(serialize = false)
    public List<String> getPicPaths() {
        return picPaths;
    }

    @Override
    public String toString() {
        return "FeedBackContent{" +
                "type='" + type + '\'' +
                ", scene='" + scene + '\'' +
                ", problem='" + problem + '\'' +
                ", time='" + time + '\'' +
                ", content='" + content + '\'' +
                ", contract='" + contract + '\'' +
                ", picPaths=" + picPaths +
                '}';
    }

    public static class Builder {
        /**
         * One instance is shared by every setter and by build, so a builder yields a single
         * report.
         */
        FeedBackContent feedBackContent;

        public Builder() {
            feedBackContent = new FeedBackContent();
        }

        public Builder type(String type) {
            feedBackContent.type = type;
            return this;
        }

        public Builder scene(String scene) {
            feedBackContent.scene = scene;
            return this;
        }

        public Builder problem(String problem) {
            feedBackContent.problem = problem;
            return this;
        }

        public Builder time(String time) {
            feedBackContent.time = time;
            return this;
        }

        public Builder content(String content) {
            feedBackContent.content = content;
            return this;
        }

        public Builder contract(String contract) {
            feedBackContent.contract = contract;
            return this;
        }

        public Builder picPaths(@NonNull List<String> picPaths) {
            // Copies into a new ArrayList sized to the input, so later changes to the caller's
            // list do not reach the report; a null list fails with NullPointerException at size().
            feedBackContent.picPaths = new ArrayList<String>(picPaths.size());
            feedBackContent.picPaths.addAll(picPaths);
            return this;
        }

        public FeedBackContent build() {
            // Returns the same object on every call and checks nothing, so any field that was
            // never set stays null.
            return feedBackContent;
        }
    }
}
