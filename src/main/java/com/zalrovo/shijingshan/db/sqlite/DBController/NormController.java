/*
 * Reads and writes Norm rows through the session's NormDao as a tree: each row's FatherValue holds
 * its parent's Value and "0" marks the top level. Inserts replace any row with the same key, and
 * list lookups return null when nothing matches.
 */
package com.zalrovo.shijingshan.db.sqlite.DBController;

import com.zalrovo.shijingshan.db.dao.NormDao;
import com.zalrovo.shijingshan.entity.Norm;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class NormController extends IController {

    Logger logger = Logger.getLogger(NormController.class);

    public NormController() {
        super();
        dao = daoSession.getNormDao();
    }

    public boolean isEmpty() {
        // True only when the table has no rows.
        return dao.queryBuilder().count() <= 0;

    }

    public void deleteItem(String recordName) {

    }

    protected void deleteItem(String jobid, String userid, String fileName) {

    }

    /**
     * Objects that are not a Norm are ignored.
     */
    protected <T> void insertItem(T t) {
        if (t instanceof Norm) {
            dao.insertOrReplace(t);
        }
    }

    public void insertNorm(Norm norm) {
        insertItem(norm);
    }

    public void insertList(List<Norm> list) {
        // Null or empty lists write nothing; otherwise the whole list is written in one
        // transaction.
        if (list != null && list.size() != 0) {
            dao.insertOrReplaceInTx(list);
        }
    }

    public List<Norm> getTopNormList() {
        // Top-level norms are those whose FatherValue is "0".
        List<Norm> temp = dao.queryBuilder().where(NormDao.Properties.FatherValue.eq("0")).list();
        if (temp == null || temp.size() == 0) {
            temp = null;
        }
        return temp;
    }

    public List<Norm> getNormListByFatherId(String fatherId) {
        // Direct children only; grandchildren need further calls.
        List<Norm> temp = dao.queryBuilder().where(NormDao.Properties.FatherValue.eq(fatherId)).list();
        if (temp == null || temp.size() == 0) {
            temp = null;
        }
        return temp;
    }

    public Norm getNormById(String normId) {
        // A null id returns null without querying; otherwise the first row with that Value, or
        // null if none.
        return normId == null ? null :
                (Norm) dao
                        .queryBuilder()
                        .where(NormDao.Properties.Value.eq(normId))
                        .limit(1)
                        .unique();
    }

    /**
     * Two lookups: the norm by Value, then the row whose Value equals its FatherValue. A null id,
     * or one with no stored norm, gives null.
     */
    public Norm getFatherNormById(String normId) {
        Norm norm = normId == null ? null : (Norm) dao
                .queryBuilder()
                .where(NormDao.Properties.Value.eq(normId))
                .limit(1)
                .unique();
        if (norm == null) {
            return null;
        }

        return (Norm) dao.queryBuilder().where(NormDao.Properties.Value.eq(norm.getFatherValue())).limit(1).unique();

    }


}
