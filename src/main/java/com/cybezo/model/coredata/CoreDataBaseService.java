/*
 * Generic base for entity services: a subclass fixes T, and the base finds the entity class from
 * that declaration by reflection. Each CRUD method resolves the DAO again through coreDao() and
 * delegates to it.
 */
package com.cybezo.model.coredata;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.garvonix.aop.annotation.Safe;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class CoreDataBaseService<T> {

    /**
     * 从子类声明的泛型参数中取得实体类型
     */
    protected Class<T> getClazzType() {
        // Works only when the direct superclass is parameterized, e.g. "extends
        // CoreDataBaseService<Contact>" yields Contact.class; a plain instance of this class gets
        // a Class here and the cast throws ClassCastException.
        ParameterizedType sc = (ParameterizedType) getClass().getGenericSuperclass();
        Class<T> clazz = (Class<T>) sc.getActualTypeArguments()[0];
        return clazz;
    }

    @Safe
    protected CoreDao<T> coreDao() {
        return CoreData.getInstance().getDao(getClazzType());
    }

    public boolean replace(T coreObject) {
        return coreDao().replace(coreObject);
    }

    public List<T> queryAll() {
        return coreDao().queryAll();
    }

    public T query(Object primaryKey) {
        return coreDao().queryByKey(primaryKey);
    }

    public boolean delete(Object primaryKey) {
        return coreDao().deleteByKey(primaryKey);
    }

    public boolean deleteAll() {
        return coreDao().deleteAll();
    }

    /**
     * Same delete as deleteAll but drops the result.
     */
    public void clean() {
        coreDao().deleteAll();
    }
}
