/*
 * Holds an agree count and a vote status beside the member field.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;

public class Vote extends AuthModel {

    public int agree_count;
    public int vote_status;

}
