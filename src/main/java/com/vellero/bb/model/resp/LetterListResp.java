/*
 * Holds dialog entries and pm_unread under dialog, in a non-static inner class.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Letter;

import java.util.List;

public class LetterListResp extends AuthModel {

    public PageLetter dialog;

    public class PageLetter {

        public List<Letter> list;
        public int pm_unread;
    }
}
