/*
 * Wraps a plain list of topics, with no paging data.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Domain;

import java.util.List;

public class AllDomain extends AuthModel {

    public List<Domain> list;

}
