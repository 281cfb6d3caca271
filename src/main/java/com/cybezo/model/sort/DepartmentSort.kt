/*
 * Orders departments by name through AlphanumComparator; a null department reaches it as a null
 * name.
 */
package com.cybezo.model.sort

import com.cybezo.model.department.Department

import java.util.Comparator

class DepartmentSort : Comparator<Department> {
    private val alphanumComparator = AlphanumComparator()

    override fun compare(lhs: Department?, rhs: Department?): Int {
        return alphanumComparator.compare(lhs?.name, rhs?.name)
    }
}
