// Stands in for the clash engine's access-control mode: which apps the clash VPN carries.
package com.github.kr328.clash.service.l

enum class a { AcceptAll, AcceptSelected, DenySelected }
