/*
 * Builds one greenDAO session over a database and holds a DAO for each of the four entity types.
 * The constructor copies each DAO's config from the supplied map and gives the copy an identity
 * scope of the requested type. It then builds the DAO on that copy and registers it under its
 * entity class, so the base session can route generic entity calls to it. clear() empties the four
 * identity scopes without touching stored rows.
 */
package com.zalrovo.wenmingcc.db.dao;

import com.zalrovo.wenmingcc.entity.Address;
import com.zalrovo.wenmingcc.entity.ImageData;
import com.zalrovo.wenmingcc.entity.Norm;
import com.zalrovo.wenmingcc.entity.UserTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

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

        // Cloning gives this session its own identity scope instead of one shared with other
        // sessions built from the same map. A map lacking any of the four DAO classes throws
        // NullPointerException here.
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

        // Registration ties each entity class to its DAO, which the base session's generic methods
        // rely on.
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
