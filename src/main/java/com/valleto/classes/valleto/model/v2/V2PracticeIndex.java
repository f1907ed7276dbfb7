/*
 * One entry on the practice home list, holding an image string, title, subtitle and an int type.
 * getImageRes turns the type into a bundled drawable id, and getImage returns the stored string.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.ToastUtils;

/**
 * 练习首页条目
 */
public class V2PracticeIndex {
    private String image;
    private String title;
    private String subTitle;
    private int type;
    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public int getImageRes() {
        // Types 1 to 9 each map to a drawable, and several share one: 4, 7 and 8 give v2_tick, 5
        // and 9 give v2_folder. Any other type leaves 0, so the caller receives no valid resource;
        // type 0, the default before setType, takes this path.
        int imageRes = 0;
        switch (type) {
            case 1:
                imageRes = R.drawable.v2_magic;
                break;
            case 2:
                imageRes = R.drawable.v2_star;
                break;
            case 3:
                imageRes = R.drawable.v2_patch;
                break;
            case 4:
                imageRes = R.drawable.v2_tick;
                break;
            case 5:
                imageRes = R.drawable.v2_folder;
                break;
            case 6:
                imageRes = R.drawable.v2_target;
                break;
            case 7:
                imageRes = R.drawable.v2_tick;
                break;
            case 8:
                imageRes = R.drawable.v2_tick;
                break;
            case 9:
                imageRes = R.drawable.v2_folder;
                break;
            default:
                // Showing a toast is a side effect of this getter, so every call with an unknown
                // type shows it again.
                ToastUtils.showToast("错误的类型");
                break;
        }
        return imageRes;
    }


    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
