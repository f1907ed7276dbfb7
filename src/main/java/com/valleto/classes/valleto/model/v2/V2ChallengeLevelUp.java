/*
 * Backs the step before a challenge starts. It holds subject entries, a pass-rate string, the
 * previous challenge and the question count, and builds two display strings from them.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2ChallengeLevelUp {
    private List<V2LevelUp> subjectsList;
    private String passRate;
    private V2Challenge preChallenge;
    private int totalQuestionsCount;
    /**
     * Kept separately from preChallenge; the class never derives one from the other.
     */
    private boolean haveUnSubmitChallenge;

    public boolean isHaveUnSubmitChallenge() {
        return haveUnSubmitChallenge;
    }

    public void setHaveUnSubmitChallenge(boolean haveUnSubmitChallenge) {
        this.haveUnSubmitChallenge = haveUnSubmitChallenge;
    }

    public List<V2LevelUp> getSubjectsList() {
        return subjectsList;
    }

    public void setSubjectsList(List<V2LevelUp> subjectsList) {
        this.subjectsList = subjectsList;
    }

    public int getTotalQuestionsCount() {
        return totalQuestionsCount;
    }

    public void setTotalQuestionsCount(int totalQuestionsCount) {
        this.totalQuestionsCount = totalQuestionsCount;
    }

    public String getPassRate() {
        return passRate;
    }

    public void setPassRate(String passRate) {
        this.passRate = passRate;
    }

    public V2Challenge getPreChallenge() {
        return preChallenge;
    }

    public void setPreChallenge(V2Challenge preChallenge) {
        this.preChallenge = preChallenge;
    }


    /**
     * Returns an empty string when there is no previous challenge. Otherwise it appends that
     * challenge's completion percentage, so 2 answered questions of 4 yield text ending in "50%".
     */
    public String getChallengeTipText() {
        if (preChallenge == null) {
            return "";
        }
        return "一个未完成的挑战·进度" + preChallenge.getCompleteRateText();
    }

    public String getStartButtonText() {
        return  "开始新挑战(共" + totalQuestionsCount + "题)";
    }
}
