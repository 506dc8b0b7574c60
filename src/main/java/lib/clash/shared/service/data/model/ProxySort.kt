package lib.clash.shared.service.data.model

/** The order of a group's members: as in the profile, or by name. */
enum class ProxySort { Default, Title }
