-- An app's main.lua that uses every function of the plug-in; each listener prints what it gets.
local db = require "plugin.firebaseDatabase"

local function show(value)
    if type(value) ~= "table" then
        return tostring(value)
    end
    local keys = {}
    for key in pairs(value) do
        keys[#keys + 1] = key
    end
    table.sort(keys, function(a, b) return tostring(a) < tostring(b) end)
    local parts = {}
    for _, key in ipairs(keys) do
        parts[#parts + 1] = tostring(key) .. " = " .. show(value[key])
    end
    return "{" .. table.concat(parts, ", ") .. "}"
end

local function listener(call)
    return function(event)
        print(call .. ": name = " .. event.name .. ", isError = " .. tostring(event.isError)
            .. ", error = " .. tostring(event.error) .. ", data = " .. show(event.data))
    end
end

db.init()
db.set("players/ann", {name = "Ann", score = 10, online = true}, listener("set players/ann"))
db.set("levels", {"forest", "cave", "castle"}, listener("set levels"))
db.update("players/ann", {score = 25}, listener("update players/ann"))
db.get("players", listener("get players"))
db.get("levels", listener("get levels"))
db.delete("players/ann", listener("delete players/ann"))
db.get("players/ann", listener("get players/ann"))
