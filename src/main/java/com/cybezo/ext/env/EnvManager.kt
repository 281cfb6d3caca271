/*
 * Keeps the list of backend environments and the one currently selected. The init block seeds ten
 * models and selects V2_master. The is*Env flags compare only the current name against fixed
 * names, so a model added under any other name matches none of them.
 */
package com.cybezo.ext.env

object EnvManager {
    val models: MutableList<EnvModel> = ArrayList()
    //Currently Use
    var currentEnv: EnvModel
    init {
        val envV2Master = EnvModel("V2_master", "https://v2master.devhost.example/", "garvonix_v2")
        models.add(EnvModel("master", "https://master.devhost.example/", "garvonix"))
        models.add(EnvModel("mobile", "http://mobile.devhost.example/", "garvonix"))
        models.add(EnvModel("staging", "https://staging.devhost.example/", "garvonix"))
        models.add(EnvModel("product", "https://www.apphost.example/", "garvonix"))
        models.add(EnvModel("V2_staging", "https://v2.devhost.example/", "garvonix_v2"))
        models.add(envV2Master)
        models.add(EnvModel("V2_production", "https://v2.apphost.example/", "garvonix_v2"))
        models.add(EnvModel("V2_process", "http://process.devhost.example/", "garvonix_v2"))
        models.add(EnvModel("V2_php7", "http://v2php7.devhost.example/", "garvonix_v2"))
        // currentEnv has no initializer, so it must be assigned here.
        currentEnv = envV2Master
    }

    fun findByApiUrl(apiUrl:String):EnvModel?{
        return models.firstOrNull { it.api_url==apiUrl }
    }

    fun addEnv(name: String, apiUrl: String, productionId: String) {
        // A model is skipped when its api url is already listed, whatever its name, matching how
        // EnvModel.equals and findByApiUrl compare models.
        val model = models.firstOrNull { it.api_url == apiUrl }
        if (model == null){
            models.add(EnvModel(name, apiUrl, productionId))
        }
    }

    val isProductionEnv: Boolean
        get() = currentEnv.name == "V2_production" || currentEnv.name == "product"

    val isStagingEnv: Boolean
        get() = currentEnv.name == "staging" || currentEnv.name == "V2_staging"

    val isMasterEnv: Boolean
        get() = currentEnv.name == "master" || currentEnv.name == "V2_master"
}
