// SmartRefreshLayout 1.x name, handed on to the served 2.1.0 class of the same role.
package com.scwang.smartrefresh.layout.footer

typealias BallPulseFooter = com.scwang.smart.refresh.footer.BallPulseFooter
