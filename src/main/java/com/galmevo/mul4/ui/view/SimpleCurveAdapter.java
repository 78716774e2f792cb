/*
 * Demo adapter that builds fixed random data once, in its constructor. It makes six X labels from
 * 04:00 to 24:00 in steps of four and five Y labels from 35℃ to 43℃. It also makes six valid
 * points at x 0 to 5 with random heights.
 */
package com.galmevo.mul4.ui.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Description: 曲线Adapter的简单实现, 使用随机数据
 */
public class SimpleCurveAdapter extends CurveAdapter {

    /**
     * Shared by all instances.
     */
    private static Random random = new Random();

    private int mPosNumX = 6;
    private int mPosNumY = 5;
    private List<String> mTextAxisX = new ArrayList<>();
    private List<String> mTextAxisY;
    private List<CurvePoint> mDatas;


    public SimpleCurveAdapter() {
        // 给个初始实现
        for (int i = 0; i < mPosNumX; i++) {
            mTextAxisX.add(formatIntPoint((i + 1) * 4));
        }
        mTextAxisY = new ArrayList<>();
        for (int i = 0; i < mPosNumY; i++) {
            mTextAxisY.add((35 + i * 2)+"℃");
        }

        mDatas = new ArrayList<>();
        for (int i = 0; i < mPosNumX; i++) {
            // Each height is a float in [0, mPosNumY), so points never reach the top grid line.
            mDatas.add(new CurvePoint(i, getRandomInt(mPosNumY), true));
        }
    }

    @Override
    public float getXAxisPosNum() {
        return mPosNumX;
    }

    @Override
    public float getYAxisPosNum() {
        return mPosNumY;
    }

    @Override
    public List<String> getXAxisText() {
        return mTextAxisX;
    }

    @Override
    public List<String> getYAxisText() {
        return mTextAxisY;
    }

    @Override
    public List<CurvePoint> getCoordinate() {
        return mDatas;
    }



    /**
     * Zero-pads single digits: 4 gives 04:00 and 12 gives 12:00.
     */
    private String formatIntPoint(int point) {
        if (point < 10) {
            return "0" + point + ":00";
        } else {
            return String.valueOf(point) + ":00";
        }
    }

    private static float getRandomInt(int max) {
        return random.nextFloat() * max;
    }

}
