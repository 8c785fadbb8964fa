package com.brirovan.app.ui.data

/**
 * Ids run from 1 to 6 in list order, so id - 1 gives a module's index only as long as that order
 * is kept. Minutes are 3 for modules 1 to 5 and 4 for module 6, so the whole list adds up to 3 × 5
 * + 4 = 19 minutes. Titles that quote an incoming message wrap it in escaped double quotes. The
 * last module describes what to do after falling for a scam rather than showing a received
 * message, so its titles are unquoted and its sample texts start with "Situación".
 */
val modulosAprender = listOf(

    Modulo(
        1, "Banca y cuentas",
        "Mensajes que se hacen pasar por tu banco para robar tus claves.",
        3,
        listOf(
            Caso(
                "\"Tu cuenta ser\u00e1 bloqueada\"",
                "BANCO: Su cuenta sera bloqueada en 24 horas por actividad inusual. Verifique sus datos aqui: http://banco-seguro.xyz",
                listOf("Plazo muy corto para que act\u00faes sin pensar", "El enlace no es la p\u00e1gina oficial del banco", "Te pide verificar datos personales"),
                "No toques el enlace. Abre la app oficial de tu banco o llama al n\u00famero impreso en tu tarjeta. Luego borra el mensaje."
            ),
            Caso(
                "\"Compra no reconocida\"",
                "Se detecto una compra de 450 USD en su tarjeta. Si no fue usted, responda con su codigo de seguridad o llame al 8888-0000",
                listOf("Te asusta con un cobro que t\u00fa no hiciste", "Pide tu c\u00f3digo de seguridad o PIN", "Te manda a un n\u00famero desconocido"),
                "Revisa tus movimientos desde la app oficial. Nunca compartas PIN, claves ni c\u00f3digos de verificaci\u00f3n, ni siquiera con alguien que diga ser del banco."
            )
        )
    ),

    Modulo(
        2, "Paqueter\u00eda y compras",
        "Falsos avisos de env\u00edos, aduana y reembolsos.",
        3,
        listOf(
            Caso(
                "\"Paquete retenido en aduana\"",
                "Su paquete esta retenido. Pague 2.50 USD de impuesto para liberarlo: www.correos-envios.top",
                listOf("Cobro peque\u00f1o para que no sospeches", "No recuerdas haber comprado nada", "Enlace que no es del servicio de env\u00edos oficial"),
                "Verifica el n\u00famero de seguimiento directamente en la web oficial de la empresa de env\u00edos. Si no esperabas ning\u00fan paquete, ign\u00f3ralo."
            ),
            Caso(
                "\"Tienes un reembolso pendiente\"",
                "Tienes un reembolso de 85 USD pendiente. Ingresa los datos de tu tarjeta para recibirlo hoy: link-reembolso.info",
                listOf("Promete dinero que no esperabas", "Pide datos de tu tarjeta para RECIBIR dinero", "Usa urgencia: \"hoy\""),
                "Para recibir dinero nunca hace falta dar los datos de tu tarjeta ni tus claves. Ignora y elimina el mensaje."
            )
        )
    ),

    Modulo(
        3, "Suplantaci\u00f3n de conocidos",
        "Alguien finge ser tu familiar, tu jefe o un amigo.",
        3,
        listOf(
            Caso(
                "\"Hola mam\u00e1, este es mi n\u00famero nuevo\"",
                "Hola mama, se me da\u00f1o el celular y este es mi numero nuevo. Me puedes hacer un favor urgente?",
                listOf("N\u00famero desconocido que dice ser un familiar", "Pide un favor o dinero con urgencia", "Evita hablar por llamada"),
                "Llama al n\u00famero que ya tienes guardado de esa persona o hazle una pregunta que solo ella sepa responder, antes de enviar dinero."
            ),
            Caso(
                "\"El jefe\" que pide tarjetas de regalo",
                "Estoy en reunion y no puedo hablar. Necesito que compres 3 tarjetas de regalo ahora, luego te reembolso.",
                listOf("Una figura de autoridad que no puede hablar", "Pide pagos urgentes con tarjetas de regalo", "Te pide mantenerlo en secreto o no llamar"),
                "Confirma por otro canal (llamada, en persona) antes de mover dinero, sin importar la urgencia con la que est\u00e9 escrito el mensaje."
            )
        )
    ),

    Modulo(
        4, "Gobierno e impuestos",
        "Multas, deudas y devoluciones inventadas para asustarte.",
        3,
        listOf(
            Caso(
                "\"Multa o deuda pendiente\"",
                "Tiene una multa pendiente. Evite embargo pagando hoy en: bit.ly/multa-pago",
                listOf("Amenaza con embargo o sanciones", "Enlace acortado que esconde el destino real", "Exige pagar el mismo d\u00eda"),
                "Escribe t\u00fa mismo la direcci\u00f3n oficial en el navegador para consultar. Las instituciones serias no cobran con enlaces acortados."
            ),
            Caso(
                "\"Devoluci\u00f3n de impuestos aprobada\"",
                "Hacienda: Tiene una devolucion aprobada. Confirme su cedula y numero de cuenta para recibirla.",
                listOf("Beneficio inesperado para ganarse tu confianza", "Pide c\u00e9dula y cuenta bancaria por SMS", "Usa el nombre de una instituci\u00f3n real"),
                "Entra al portal oficial escribiendo t\u00fa la direcci\u00f3n. Nunca des tu c\u00e9dula ni tu cuenta bancaria por mensaje de texto."
            )
        )
    ),

    Modulo(
        5, "Premios y pr\u00e9stamos",
        "Promesas de dinero f\u00e1cil, sorteos y pr\u00e9stamos sin requisitos.",
        3,
        listOf(
            Caso(
                "\"\u00a1Ganaste un premio!\"",
                "Felicidades! Ganaste un iPhone en nuestro sorteo. Reclama tu premio hoy: www.premio-gratis.top",
                listOf("Nunca participaste en ese sorteo", "Un premio caro y gratis", "Urgencia y enlace sospechoso"),
                "Si no participaste, no pudiste ganar. Ignora el mensaje, no toques el enlace y elim\u00ednalo."
            ),
            Caso(
                "\"Pr\u00e9stamo aprobado sin requisitos\"",
                "Prestamo pre-aprobado de 3000 USD sin papeleo. Deposite 50 USD de comision para desembolsar.",
                listOf("Te piden un pago adelantado", "Dicen que no hay requisitos ni papeleo", "Promete dinero f\u00e1cil y r\u00e1pido"),
                "Una entidad leg\u00edtima nunca pide un dep\u00f3sito para entregarte un pr\u00e9stamo. Verifica que la empresa est\u00e9 regulada antes de continuar."
            )
        )
    ),

    Modulo(
        6, "Si ya ca\u00edste",
        "Qu\u00e9 hacer paso a paso si abriste un enlace o diste tus datos.",
        4,
        listOf(
            Caso(
                "Toqu\u00e9 el enlace, pero no escrib\u00ed nada",
                "Situaci\u00f3n: abriste el enlace de un SMS sospechoso y cerraste la p\u00e1gina sin poner ning\u00fan dato.",
                listOf("Se descarg\u00f3 un archivo o una app que no pediste", "Anuncios o cambios raros en el tel\u00e9fono", "Tus contactos reciben mensajes que t\u00fa no enviaste"),
                "Cierra la p\u00e1gina, borra cualquier archivo descargado sin abrirlo y revisa tus apps instaladas. Por precauci\u00f3n, cambia tus claves principales."
            ),
            Caso(
                "Ya di mis datos o hice un pago",
                "Situaci\u00f3n: escribiste tu clave, un c\u00f3digo o los datos de tu tarjeta en una p\u00e1gina que lleg\u00f3 por SMS.",
                listOf("Movimientos que no reconoces", "C\u00f3digos de verificaci\u00f3n que t\u00fa no pediste", "Pierdes el acceso a tus cuentas"),
                "Llama ya a tu banco desde el n\u00famero oficial para bloquear la tarjeta o cuenta, cambia tus claves y guarda capturas del mensaje por si necesitas denunciar."
            )
        )
    )

)
