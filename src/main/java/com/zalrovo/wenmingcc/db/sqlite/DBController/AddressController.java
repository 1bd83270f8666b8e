/*
 * Reads and writes Address rows through the address DAO taken from the base class's session.
 * Addresses form a tree: roots have father value "0", and a child's father value equals its
 * parent's value. The list queries turn an empty result into null, so callers must check for null
 * rather than for size.
 */
package com.zalrovo.wenmingcc.db.sqlite.DBController;

import com.zalrovo.wenmingcc.db.dao.AddressDao;
import com.zalrovo.wenmingcc.entity.Address;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class AddressController extends IController {

    Logger logger = Logger.getLogger(AddressController.class);

    public AddressController() {
        dao = daoSession.getAddressDao();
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

    protected <T> void insertItem(T t) {
        if (t instanceof Address) {
            // Insert-or-replace overwrites a stored row with the same key. Anything that is not an
            // Address is ignored without error.
            dao.insertOrReplace(t);
        }
    }

    public void insertAddress(Address address) {
        insertItem(address);
    }

    public void insertList(List<Address> addresses) {
        if (addresses == null || addresses.size() == 0) {
            return;
        }

        dao.insertOrReplaceInTx(addresses);
    }


    public List<Address> getTopAddressList() {
        List<Address> addresses = dao.queryBuilder().where(AddressDao.Properties.FatherValue.eq("0")).list();
        if (addresses == null || addresses.size() == 0) {
            addresses = null;
        }
        return addresses;
    }

    public List<Address> getAddressListByFatherId(String fatherId) {
        List<Address> addresses = dao.queryBuilder().where(AddressDao.Properties.FatherValue.eq(fatherId)).list();
        if (addresses == null || addresses.size() == 0) {
            addresses = null;
        }
        return addresses;
    }

    public Address getAddressById(String addressId) {
        // limit(1) keeps unique() from throwing when several rows share the value. With no match
        // it returns null.
        return (Address) dao.queryBuilder().where(AddressDao.Properties.Value.eq(addressId)).limit(1).unique();
    }

    /**
     * Looks up the address, then the address whose value equals its father value. An id with no
     * stored address gives null.
     */
    public Address getFatherAddressById(String addressId) {
        Address address = (Address) dao.queryBuilder().where(AddressDao.Properties.Value.eq(addressId)).limit(1).unique();
        if (address == null) {
            return null;
        }
        // For an address valued 3201 with father value 32, this returns the row valued 32. A root
        // returns null unless some row has the value "0".
        return (Address) dao.queryBuilder().where(AddressDao.Properties.Value.eq(address.getFatherValue())).limit(1).unique();
    }

}
