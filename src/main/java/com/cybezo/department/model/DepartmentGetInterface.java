/*
 * Supplies the department that implementers work on, declared non-null.
 */
package com.cybezo.department.model;

import android.support.annotation.NonNull;

import com.cybezo.model.department.Department;

public interface DepartmentGetInterface {
    @NonNull
    public Department getDepartment();
}
