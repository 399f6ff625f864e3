/*
 * Category list with the cids chosen by the user, which is Serializable so that it can be saved
 * and read back. initSelectedCategory copies the chosen cids onto the matching category objects.
 */
package com.telvovex.data.response;

import com.telvovex.data.QuestionCategoryInfoData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved to a file. selected holds the cids of the chosen categories; request_error marks the
 * built-in defaults.
 */
public class CategoriesResponseData implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<QuestionCategoryInfoData> categories = new ArrayList<QuestionCategoryInfoData>();
    /**
     * May be null, in which case initSelectedCategory leaves every category as it was.
     */
    public int[] selected;
    public boolean request_error;

    /**
     * Only ever sets selected to true; a category whose cid is not listed keeps its earlier flag.
     * A repeated cid is harmless.
     */
    public void initSelectedCategory() {
        if (selected == null) {
            return;
        }
        for (QuestionCategoryInfoData category : categories) {
            for (int cid : selected) {
                if (category.cid == cid) {
                    category.selected = true;
                }
            }
        }
    }
}
