package lib.clash.shared.service.data.store

/** Where a configuration override is kept: Persist survives restarts, Session lasts while the core runs. */
enum class Slot { Persist, Session }
