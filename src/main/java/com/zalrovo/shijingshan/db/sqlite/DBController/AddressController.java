/*
 * Reads and writes Address rows through the session's AddressDao, treating them as a tree where a
 * row's FatherValue holds its parent's Value and "0" marks the top level. Inserts replace any row
 * with the same key, and list lookups return null, not an empty list, when nothing matches.
 */
package com.zalrovo.shijingshan.db.sqlite.DBController;

import com.zalrovo.shijingshan.db.dao.AddressDao;
import com.zalrovo.shijingshan.entity.Address;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class AddressController extends IController {
    Logger logger = Logger.getLogger(AddressController.class);

    public AddressController() {
        super();
        dao = daoSession.getAddressDao();
    }

    public boolean isEmpty() {
        // True when the table has no rows; count() is never negative, so <= 0 acts as == 0.
        return dao.queryBuilder().count() <= 0;
    }

    public void deleteItem(String recordName) {

    }

    protected void deleteItem(String jobid, String userid, String fileName) {

    }

    /**
     * Anything that is not an Address is silently ignored.
     */
    protected <T> void insertItem(T t) {
        if (t instanceof Address) {
            dao.insertOrReplace(t);
        }
    }

    public void insertAddress(Address address) {
        insertItem(address);
    }

    public void insertList(List<Address> list) {
        // A null or empty list writes nothing; otherwise all rows go in one transaction.
        if (list != null && list.size() != 0) {
            dao.insertOrReplaceInTx(list);
        }
    }

    public List<Address> getTopAddressList() {
        // Top-level rows have FatherValue "0"; callers must check for null rather than an empty
        // list.
        List<Address> temp = dao.queryBuilder().where(AddressDao.Properties.FatherValue.eq("0")).list();
        if (temp == null || temp.size() == 0) {
            temp = null;
        }
        return temp;
    }

    public List<Address> getAddressListByFatherId(String fatherId) {
        List<Address> temp = dao.queryBuilder().where(AddressDao.Properties.FatherValue.eq(fatherId)).list();
        if (temp == null || temp.size() == 0) {
            temp = null;
        }
        return temp;
    }

    public Address getAddressById(String addressId) {
        // Null when no row has this Value.
        return (Address) dao
                .queryBuilder()
                .where(AddressDao.Properties.Value.eq(addressId))
                .limit(1)
                .unique();
    }

    /**
     * Two lookups: first the address by Value, then the row whose Value equals its FatherValue.
     * An id with no stored address gives null.
     */
    public Address getFatherAddressById(String addressId) {
        Address address = (Address) dao
                .queryBuilder()
                .where(AddressDao.Properties.Value.eq(addressId))
                .limit(1)
                .unique();
        if (address == null) {
            return null;
        }

        return (Address) dao.queryBuilder().where(AddressDao.Properties.Value.eq(address.getFatherValue())).limit(1).unique();

    }


}
