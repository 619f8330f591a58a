// SmartRefreshLayout 1.x name, handed on to the served 2.1.0 class of the same role.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
