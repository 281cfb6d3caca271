/*
 * Holds a nullable department list and a nullable item list together.
 */
package com.cybezo.file.space.model

import com.cybezo.model.department.Department
import com.cybezo.model.item.BaseItem

class DepartInfoAndFolder(
        var departments: List<Department>?,
        var items: List<BaseItem>?
)
