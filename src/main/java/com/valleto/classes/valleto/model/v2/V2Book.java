/*
 * Models one book for display: it stores point, level, colour, progress and challenge values set
 * through its setters, and derives text, HTML and Android resource ids from them. The constructor
 * creates empty readings, reading-group and points lists, while files and preChallenge start as
 * null. The description builders compare bookLevel with 4, the highest level they handle, and the
 * resource selectors branch on currentColor values 0 to 3, falling back to the colour-0 resource
 * for anything else. getLevelText indexes into the points list and the two reading builders loop
 * over readings. Getters return the stored lists themselves, so changes made through them alter
 * the book.
 */
package com.valleto.classes.valleto.model.v2;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.valleto.classes.valleto.R;

import java.util.ArrayList;
import java.util.List;

public class V2Book extends V2BaseBook {

    private int bookId;
    /**
     * Compared with 4 throughout: below 4 shows a numbered level, exactly 4 shows the mastery text
     * and enables the coloured master images, and above 4 yields an empty description.
     */
    private int bookLevel;
    private int bookStatus;
    private int courseId;
    /**
     * Colour code read by every resource selector; 0 to 3 pick distinct resources and any other
     * value falls back to the colour-0 resource.
     */
    private int currentColor;
    private int currentPoints;
    private int divisionLevel;
    private int groupId;
    private int totalPoints;
    private String bookIcon;
    private String bookName;
    private String bookVideoDurationString;
    private String expireDate;
    private String groupName;
    /**
     * Read as a fraction by getUnitProgessText, which multiplies by 100 and rounds, so 0.25 shows
     * as 25% and 1.0 as 100%.
     */
    private float completedRate;
    private List<V2BookLevel> points;
    /**
     * Not created by the constructor, so getFiles and getV2Files return null until setFiles is
     * called.
     */
    private List<V2PdfFile> files;
    private List<V2Reading> readings;
    private List<V2ReadingGroups> readingGroupList;
    private boolean isCurrent;
    private boolean haveChallengeHistory;
    private boolean videoComplete;
    /**
     * Null means there is no earlier attempt, which makes getChallengeDesc return its fixed
     * default text.
     */
    private V2Challenge preChallenge;
    private boolean otherBook;

    /**
     * Starts readings, reading groups and points as empty lists so a fresh book gives empty
     * reading text instead of failing when the builders loop over readings.
     */
    public V2Book() {
        readings =  new ArrayList<>();
        readingGroupList = new ArrayList<>();
        points = new ArrayList<>();
    }

    /**
     * Builds points, a separator and a level label; e.g. currentPoints 30, totalPoints 100 and
     * bookLevel 2 give 30/100 分 · 等级 2. Level 0 or a negative level also takes this first branch.
     */
    public String getBookDescText() {
        StringBuilder desc = new StringBuilder("");
        if (getBookLevel() < 4) {
            desc.append(getCurrentPoints());
            desc.append("/");
            desc.append(getTotalPoints());
            desc.append(" 分");
            desc.append(" · ");
            desc.append("等级 ");
            desc.append(getBookLevel());

        } else if (getBookLevel() == 4) {
            // Level exactly 4 keeps the same points prefix but ends with the mastery text instead
            // of a level number.
            desc.append(getCurrentPoints());
            desc.append("/");
            desc.append(getTotalPoints());
            desc.append(" 分");
            desc.append(" · ");
            desc.append("精通");
        }
        // A level above 4 matches neither branch, so the result is an empty string.
        return desc.toString();
    }

    /**
     * Joins the stored duration string with the rounded completion percentage; a null duration is
     * appended as the text null by StringBuilder.
     */
    public String getBookDescText4VideoOnly() {
        StringBuilder desc = new StringBuilder("");
        desc.append("学习时长: ");
        desc.append(bookVideoDurationString);
        desc.append(" | 已完成:");
        desc.append(getUnitProgessText());
        return desc.toString();

    }

    public String getBookIcon() {
        return this.bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookLevel() {
        return bookLevel;
    }

    /**
     * Shows a coloured master image only when bookLevel is 4 and currentColor is 1 to 3; e.g.
     * colour 2 at level 3 still gets the colour-0 master image, while colour 2 at level 4 gets the
     * colour-2 one.
     */
    public int getBookLevelImageRes() {
        if (currentColor == 0) {
            return R.drawable.v2_book_level_0_master;
        } else if (currentColor == 1) {
            if (bookLevel == 4) {
                return R.drawable.v2_book_level_1_master;
            } else {
                return R.drawable.v2_book_level_0_master;
            }
        } else if (currentColor == 2) {
            if (bookLevel == 4) {
                return R.drawable.v2_book_level_2_master;
            } else {
                return R.drawable.v2_book_level_0_master;
            }
        } else if (currentColor == 3) {
            if (bookLevel == 4) {
                return R.drawable.v2_book_level_3_master;
            } else {
                return R.drawable.v2_book_level_0_master;
            }
        }
        return R.drawable.v2_book_level_0_master;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public String getBookVideoDurationString() {
        return bookVideoDurationString;
    }

    /**
     * Without a previous challenge it returns a fixed text; otherwise it joins the challenge's
     * accuracy text and its submission date text with a dot separator.
     */
    public String getChallengeDesc() {
        if (this.preChallenge == null) {
            String defaultDesc = "参加这个挑战是完成当前课程Master级别的最佳途径.";
            return defaultDesc;
        } else {
            String desc = "正确率" + this.preChallenge.getCorrectRateText() + " · " + this.preChallenge.getSubmitDateText();
            return desc;
        }
    }

    public float getCompletedRate() {
        return completedRate;
    }

    public int getCourseId() {
        return this.courseId;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public int getDivisionLevel() {
        return divisionLevel;
    }

    /**
     * Uses the same mapping as the icon, master icon and progress selectors below: 0 to 3 each map
     * to their own resource and anything else maps to the colour-0 one.
     */
    public int getDivisionLevelColorRes() {
        if (currentColor == 0) {
            return R.color.v2_progress_level_0_bg_color;
        } else if (currentColor == 1) {
            return R.color.v2_progress_level_1_bg_color;
        } else if (currentColor == 2) {
            return R.color.v2_progress_level_2_bg_color;
        } else if (currentColor == 3) {
            return R.color.v2_progress_level_3_bg_color;
        } else {
            return R.color.v2_progress_level_0_bg_color;
        }
    }

    public int getDivisionLevelIconRes() {
        if (currentColor == 0) {
            return R.drawable.v2_book_level_0;
        } else if (currentColor == 1) {
            return R.drawable.v2_book_level_1;
        } else if (currentColor == 2) {
            return R.drawable.v2_book_level_2;
        } else if (currentColor == 3) {
            return R.drawable.v2_book_level_3;
        } else {
            return R.drawable.v2_book_level_0;
        }
    }

    /**
     * Unlike getBookLevelImageRes, this ignores bookLevel and picks the coloured master icon from
     * currentColor alone.
     */
    public int getDivisionLevelMasterIconRes() {
        if (currentColor == 0) {
            return R.drawable.v2_book_level_0_master;
        } else if (currentColor == 1) {
            return R.drawable.v2_book_level_1_master;
        } else if (currentColor == 2) {
            return R.drawable.v2_book_level_2_master;
        } else if (currentColor == 3) {
            return R.drawable.v2_book_level_3_master;
        } else {
            return R.drawable.v2_book_level_0_master;
        }
    }

    public int getDivisionLevelProgressRes() {
        if (currentColor == 0) {
            return R.drawable.v2_book_level_progress;
        } else if (currentColor == 1) {
            return R.drawable.v2_book_level_1_progress;
        } else if (currentColor == 2) {
            return R.drawable.v2_book_level_2_progress;
        } else if (currentColor == 3) {
            return R.drawable.v2_book_level_3_progress;
        } else {
            return R.drawable.v2_book_level_progress;
        }
    }

    public String getExpireDate() {
        return expireDate;
    }

    public List<V2PdfFile> getFiles() {
        return files;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Works from its arguments, not the stored currentPoints; index 0 and index 3 return fixed
     * labels without touching the points list.
     */
    public String getLevelText(int currentLevelIndex, int currentPoints) {
        if (currentLevelIndex == 0) {
            return "等级1";
        } else if (currentLevelIndex == 3) {
            return "精通";
        } else {
            String levelText = "";
            // Any other index reads points at that position, so the list must hold that many
            // entries; a negative index or one past the end throws IndexOutOfBoundsException.
            V2BookLevel v2BookLevel = getPoints().get(currentLevelIndex);
            int upgradeTargetPoints = v2BookLevel.getStart();
            // The level's start value is the target: index 1 with start 50 and currentPoints 35
            // gives 15分·等级2, while currentPoints 50 or more gives 等级2.
            if (currentPoints >= upgradeTargetPoints) {
                levelText = "等级" + (currentLevelIndex + 1);
            } else {
                levelText = (upgradeTargetPoints - currentPoints) + "分·" + "等级" + (currentLevelIndex + 1);
            }
            return levelText;
        }
    }

    /**
     * Returns the stored list itself, so callers that modify it change what getLevelText reads.
     */
    public List<V2BookLevel> getPoints() {
        return points;
    }

    public V2Challenge getPreChallenge() {
        return preChallenge;
    }

    public List<V2ReadingGroups> getReadingGroupList() {
        return readingGroupList;
    }
    //阅读(UNIT)
    public Spanned getReadingHtml() {
        // Emits each reading's name followed by its duration in small text, separated by single
        // line breaks, then parses the markup; an empty readings list gives an empty result.
        StringBuilder readingText = new StringBuilder("");
        int index = 0;
        for (V2Reading v2Reading : readings) {

            String videoInfoString = "%1$s<br><small>学习时长：%2$s</small>";
            videoInfoString = String.format(videoInfoString, v2Reading.getReadingName(), v2Reading.getReadingDurationString());
            readingText.append(videoInfoString);
            // Adds the separator only between entries, so the last reading ends without a trailing
            // break.
            if (index < readings.size() - 1) {
                readingText.append("<br>");
            }
            index++;
        }
        String videoInfoString = "%1$s<br><small>学习时长：%2$s</small>";
        SpannableString spannable = new SpannableString( videoInfoString );
        spannable.setSpan( new RelativeSizeSpan( 0.5f ), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return Html.fromHtml( readingText.toString() );
    }
    //阅读(v2Book)
    public Spanned getReadingText() {
        // Same loop as getReadingHtml but with colour-styled font tags and a double line break
        // between readings, leaving a blank line between entries.
        StringBuilder readingText = new StringBuilder("");
        int index = 0;
        for (V2Reading v2Reading : readings) {
            String videoInfoString = "<font style='color:#000;'>%1$s</font><br><small><font style='color:#333;'>视频时长：%2$s</font></small>";
            videoInfoString = String.format(videoInfoString, v2Reading.getReadingName(), v2Reading.getReadingDurationString());
            readingText.append(videoInfoString);
            if (index < readings.size() - 1) {
                readingText.append("<br><br>");
            }
            index++;
        }
        return Html.fromHtml(readingText.toString());
    }

    public List<V2Reading> getReadings() {
        return readings;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    /**
     * Math.round on the float returns an int, so completedRate 0.456 becomes 45.6 and then 46%.
     */
    public String getUnitProgessText() {
        return Math.round(completedRate * 100) + "%";
    }

    @Override
    public List<V2PdfFile> getV2Files() {
        // Satisfies V2BaseBook by returning the same list as getFiles, which is null before
        // setFiles is called.
        return this.getFiles();
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean isHaveChallengeHistory() {
        return haveChallengeHistory;
    }

    public boolean isOtherBook() {
        return otherBook;
    }

    public boolean isVideoComplete() {
        return videoComplete;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookLevel(int bookLevel) {
        this.bookLevel = bookLevel;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public void setBookVideoDurationString(String bookVideoDurationString) {
        this.bookVideoDurationString = bookVideoDurationString;
    }

    public void setCompletedRate(float completedRate) {
        this.completedRate = completedRate;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public void setDivisionLevel(int divisionLevel) {
        this.divisionLevel = divisionLevel;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setFiles(List<V2PdfFile> files) {
        this.files = files;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHaveChallengeHistory(boolean haveChallengeHistory) {
        this.haveChallengeHistory = haveChallengeHistory;
    }

    public void setOtherBook(boolean otherBook) {
        this.otherBook = otherBook;
    }

    /**
     * Setting null here makes getLevelText throw for any index other than 0 and 3.
     */
    public void setPoints(List<V2BookLevel> points) {
        this.points = points;
    }

    public void setPreChallenge(V2Challenge preChallenge) {
        this.preChallenge = preChallenge;
    }

    public void setReadingGroupList(List<V2ReadingGroups> readingGroupList) {
        this.readingGroupList = readingGroupList;
    }

    /**
     * Setting null here makes getReadingHtml and getReadingText throw when they iterate.
     */
    public void setReadings(List<V2Reading> readings) {
        this.readings = readings;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void setVideoComplete(boolean videoComplete) {
        this.videoComplete = videoComplete;
    }
}
