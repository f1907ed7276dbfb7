/*
 * Declares instance methods that look up TreeNode lists by caption, sub-caption, book and course
 * id, and a static initTreeNode that takes string-keyed data.
 */
package com.valleto.classes.valleto.model.db;

import java.util.List;
import java.util.Map;

/**
 * 树状图数据管理类
 */
public class TreeNodeHelper {

    public List<TreeNode> getBookList(int captionId) {

        return null;
    }

    public List<TreeNode> getBulletList(int subCaptionId) {

        return null;
    }

    public List<TreeNode> getReadingList(int bookId) {

        return null;
    }

    public List<TreeNode> getSubjectList(int courseId) {


        return null;
    }

    public static void initTreeNode(Map<String,Object> data) {

    }
}
