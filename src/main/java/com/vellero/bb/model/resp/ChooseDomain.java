/*
 * Wraps a topic list under fields, with the same element type as AllDomain.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Domain;

import java.util.List;

public class ChooseDomain extends AuthModel {

    public List<Domain> fields;

}
