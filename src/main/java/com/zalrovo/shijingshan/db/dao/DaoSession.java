/*
 * Builds one greenDAO session over an open database for the Norm, Address, ImageData and UserTask
 * tables. For each table the constructor copies the shared DaoConfig from the map, gives the copy
 * an identity scope of the requested type, wraps it in that table's DAO tied to this session, and
 * registers the DAO under its entity class. The getters hand out those same four DAOs for the
 * session's life, and clear() empties the four caches so later loads go back to the database.
 */
package com.zalrovo.shijingshan.db.dao;

import com.zalrovo.shijingshan.entity.Address;
import com.zalrovo.shijingshan.entity.ImageData;
import com.zalrovo.shijingshan.entity.Norm;
import com.zalrovo.shijingshan.entity.UserTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig normDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig imageDataDaoConfig;
    private final DaoConfig userTaskDaoConfig;

    private final NormDao normDao;
    private final AddressDao addressDao;
    private final ImageDataDao imageDataDao;
    private final UserTaskDao userTaskDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next is not
        // shared with the map's entry or with other sessions; a map with no entry for a DAO class
        // fails here with a NullPointerException.
        normDaoConfig = daoConfigMap.get(NormDao.class).clone();
        normDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        imageDataDaoConfig = daoConfigMap.get(ImageDataDao.class).clone();
        imageDataDaoConfig.initIdentityScope(type);

        userTaskDaoConfig = daoConfigMap.get(UserTaskDao.class).clone();
        userTaskDaoConfig.initIdentityScope(type);

        normDao = new NormDao(normDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);
        imageDataDao = new ImageDataDao(imageDataDaoConfig, this);
        userTaskDao = new UserTaskDao(userTaskDaoConfig, this);

        registerDao(Norm.class, normDao);
        registerDao(Address.class, addressDao);
        registerDao(ImageData.class, imageDataDao);
        registerDao(UserTask.class, userTaskDao);
    }
    
    public void clear() {
        normDaoConfig.clearIdentityScope();
        addressDaoConfig.clearIdentityScope();
        imageDataDaoConfig.clearIdentityScope();
        userTaskDaoConfig.clearIdentityScope();
    }

    public NormDao getNormDao() {
        return normDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public ImageDataDao getImageDataDao() {
        return imageDataDao;
    }

    public UserTaskDao getUserTaskDao() {
        return userTaskDao;
    }

}
