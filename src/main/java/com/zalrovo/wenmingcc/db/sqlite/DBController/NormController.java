/*
 * Reads and writes Norm rows through the norm DAO taken from the base class's session. Norms form
 * a tree by value and father value, with "0" marking top-level entries. List queries give null
 * instead of an empty list, and both id lookups return null for a null id.
 */
package com.zalrovo.wenmingcc.db.sqlite.DBController;

import com.zalrovo.wenmingcc.db.dao.NormDao;
import com.zalrovo.wenmingcc.entity.Norm;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class NormController extends IController {

    Logger logger = Logger.getLogger(NormController.class);

    public NormController() {
        dao = daoSession.getNormDao();
    }


    public boolean isEmpty() {
        if (dao.queryBuilder().count() > 0) {
            return false;
        }
        return true;
    }

    protected void deleteItem(String jobid, String userid, String fileName) {

    }

    public void deleteItem(String recordName) {

    }

    /**
     * Insert-or-replace overwrites a row with the same key. Objects of any other type are ignored.
     */
    protected <T> void insertItem(T t) {
        if (t instanceof Norm) {
            dao.insertOrReplace(t);
        }
    }

    public void insertNorm(Norm norm) {
        insertItem(norm);
    }

    public void insertList(List<Norm> norms) {
        if (norms == null || norms.size() == 0) {
            return;
        }

        dao.insertOrReplaceInTx(norms);
    }


    public List<Norm> getTopNormList() {
        List<Norm> norms = dao.queryBuilder().where(NormDao.Properties.FatherValue.eq("0")).list();
        if (norms == null || norms.size() == 0) {
            norms = null;
        }
        return norms;
    }

    public List<Norm> getNormListByFatherId(String fatherId) {
        List<Norm> norms = dao.queryBuilder().where(NormDao.Properties.FatherValue.eq(fatherId)).list();
        if (norms == null || norms.size() == 0) {
            norms = null;
        }
        return norms;
    }

    public Norm getNormById(String normId) {
        // A null id returns null without running a query.
        if (normId == null) {
            return null;
        }
        return (Norm) dao.queryBuilder().where(NormDao.Properties.Value.eq(normId)).limit(1).unique();
    }

    /**
     * A null id, or one with no stored norm, gives null.
     */
    public Norm getFatherNormById(String normId) {
        Norm norm = normId == null ? null : (Norm) dao.queryBuilder().where(NormDao.Properties.Value.eq(normId)).limit(1).unique();
        if (norm == null) {
            return null;
        }
        // The father is the row whose value equals this norm's father value. A norm valued 0102
        // with father 01 yields the row valued 01, and if no such row exists the result is null.
        return (Norm) dao.queryBuilder().where(NormDao.Properties.Value.eq(norm.getFatherValue())).limit(1).unique();
    }

}
