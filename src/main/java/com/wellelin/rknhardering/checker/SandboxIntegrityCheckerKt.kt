package com.wellelin.rknhardering.checker
