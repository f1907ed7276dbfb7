/*
 * Tracks the state of one exam paper in progress: status and type codes, a list of integer lists,
 * whether the listening audio was played, the remaining time and whether it was submitted.
 * getUnAnsweredCount scans the list and counts entries whose second value is zero.
 */
package com.valleto.classes.valleto.model;

import java.util.ArrayList;
import java.util.List;

public class PaperInfo {
    private int examStatus;
    private int examType;
    /**
     * Starts empty, so getUnAnsweredCount returns 0 before setList is called. setList can replace
     * it with null, after which counting throws.
     */
    private List<List<Integer>> list = new ArrayList<>();
    // 是否播放过听力音频
    private boolean playedVoice;
    // 剩余时间
    private int surplusTime;
    private boolean isSubmit;

    public int getExamStatus() {
        return examStatus;
    }

    public int getExamType() {
        return examType;
    }

    public List<List<Integer>> getList() {
        return list;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    /**
     * Each inner list needs at least two elements. A null at index 1 throws when it is unboxed for
     * the comparison.
     */
    public int getUnAnsweredCount() {
        int count = 0;
        for (List<Integer> l : list) {
            // Example: [[5,1],[6,0],[7,0]] gives 2, because two entries hold 0 at index 1.
            if (l.get(1) == 0) {
                count++;
            }
        }
        return count;
    }

    public boolean isPlayedVoice() {
        return playedVoice;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public void setList(List<List<Integer>> list) {
        this.list = list;
    }

    public void setPlayedVoice(boolean playedVoice) {
        this.playedVoice = playedVoice;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public void  setSurplusTime(int surplusTime) {
        this.surplusTime = surplusTime;
    }
}
