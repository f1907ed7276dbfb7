/*
 * ActiveAndroid model declared on the table named QuestionFilter, holding a tree node's name, id,
 * level, order and parent id as private fields.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * 树状图节点模型对象
 */
@Table(name = "QuestionFilter")
public class TreeNode extends Model {

    private String name;
    private int nodeId;
    private int nodeLevel;
    private int order;
    private int parentId;
}
