/*
 * Holds only the resulting answer_id beside the inherited member field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;

/**
 * 添加回答问题或编辑回答的实体类
 */
public class AddAnswer extends AuthModel {

    public long answer_id;

}
